/*
 * Shows a tabbed request form: a ViewPager is filled by a pager adapter built around a presenter,
 * and a TabLayout mirrors its pages. The presenter drives the screen through the
 * IMainRequestScreen callbacks. It supplies tab titles, hands over an attribute collection
 * controller, and turns the loading bar on and off; the fragment forwards the loading bar calls to
 * the hosting activity. Activity results are routed back to that controller, so activities it
 * launches report to it. onAttach requires the host activity to implement IMainScreen.
 */
package com.velvotia.vertical.requester.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvotia.serveturelibrary.requester.adapter.MainRequestFragmentPagerAdapter
import com.velvotia.serveturelibrary.requester.controller.AttributeCollectionController
import com.velvotia.serveturelibrary.requester.presenter.MainRequestPresenter
import com.velvotia.serveturelibrary.requester.screen.IMainScreen
import com.velvotia.serveturelibrary.requester.view.IMainRequestScreen
import com.velvotia.vertical.R

class MainRequestFragment : Fragment(), IMainRequestScreen {

    private var pagerAdapter: MainRequestFragmentPagerAdapter? = null

    private var presenter: MainRequestPresenter? = null

    private var iMainScreen: IMainScreen? = null

    companion object {
        val TAG = MainRequestFragment::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_request, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This replaces the presenter created in onAttach, and it happens before the form data
        // request and before the adapter is built, so both use this instance.
        presenter = MainRequestPresenter(this@MainRequestFragment)

        // The form data is requested before the pager exists, and the results return through
        // callbacks such as setTabLayoutTexts.
        presenter!!.getRequestFormData()

        pagerAdapter = MainRequestFragmentPagerAdapter(childFragmentManager, presenter!!)

        requireView().findViewById<ViewPager>(R.id.vp_main_request).adapter = pagerAdapter

        // setupWithViewPager builds one tab per adapter page, and setTabLayoutTexts later
        // overwrites their titles by index.
        requireView().findViewById<TabLayout>(R.id.tl_main_request).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vp_main_request))

        requireView().findViewById<ViewPager>(R.id.vp_main_request).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Each selected page index is passed to the presenter, but only while a presenter is
            // set.
            override fun onPageSelected(position: Int) {
                if (presenter != null) presenter!!.changeWhenTypeForPosition(position)
            }
        })
    }

    /**
     * Titles are applied by list index; getTabAt returns null for an index past the last tab, so
     * extra strings are skipped; requireView throws if the view is gone.
     */
    override fun setTabLayoutTexts(stringKeys: ArrayList<String>) {
        stringKeys.forEachIndexed { index, s ->
            requireView().findViewById<TabLayout>(R.id.tl_main_request).getTabAt(index)?.text = s
        }
    }

    override fun onAttributeCollectionReady(attributeCollectionController: AttributeCollectionController) {
        // Activities the controller launches go through this fragment, so their results come back
        // through onActivityResult below.
        attributeCollectionController.setResultActivityCreator(object : AttributeCollectionController.ResultActivityCreator {
            override fun createResultActivity(intent: Intent, requestCode: Int) {
                startActivityForResult(intent, requestCode)
            }
        })
    }

    override fun getActivityContext(): Context {
        return requireContext()

    }

    /**
     * This needs a presenter, which exists from onAttach on; before that the !! throws a
     * NullPointerException.
     */
    override fun getAttributeCollectionController(): AttributeCollectionController? {
        return presenter!!.attributeCollectionController
    }

    /**
     * A host that is not an IMainScreen fails fast with a RuntimeException, before any presenter
     * exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val iMainScreen = context as? IMainScreen
        if (iMainScreen != null) {
            this.iMainScreen = iMainScreen
        } else {
            throw RuntimeException(context.toString() + " must implement IMainScreen")
        }

        presenter = MainRequestPresenter(this)
    }

    /**
     * Clearing iMainScreen makes later showLoadingBar and hideLoadingBar calls do nothing.
     */
    override fun onDetach() {
        super.onDetach()
        iMainScreen = null
        if (presenter != null) {
            presenter!!.detachScreen()
        }
    }

    /**
     * Results are forwarded only when both the presenter and its controller exist; otherwise they
     * are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (presenter != null) {
            if (presenter!!.attributeCollectionController != null) {
                presenter!!.attributeCollectionController!!.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * This is a no-op while detached, because iMainScreen is null outside onAttach and onDetach.
     */
    override fun showLoadingBar() {
        if (iMainScreen != null)
            iMainScreen!!.showLoadingBar()
    }

    override fun hideLoadingBar() {
        if (iMainScreen != null)
            iMainScreen!!.hideLoadingBar()
    }
}
