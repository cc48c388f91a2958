/*
 * Shows the requester's sessions as a paged list with sticky headers, which a presenter fills
 * through the IMainSessionsScreen callbacks. setItems replaces the list, addItems appends a page,
 * and addItem, updateItem and removeItem patch single rows. Scrolling to the end of a full list
 * asks the presenter for the next page. Tapping a session opens its job details, and any return
 * from that screen posts an all-sessions refresh event on the EventBus. A new presenter is made
 * for each view and detached when the view is destroyed.
 */
package com.velvotia.vertical.requester.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.eventBus.EventBus
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder
import com.velvotia.serveturelibrary.requester.adapter.MainSessionsFlexibleAdapter
import com.velvotia.serveturelibrary.requester.presenter.MainSessionsPresenter
import com.velvotia.serveturelibrary.requester.screen.IMainSessionsScreen
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.vertical.R
import com.velvotia.vertical.activity.RequesterJobDetailsActivity
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class MainSessionsFragment : Fragment(), IMainSessionsScreen {

    private var adapter: MainSessionsFlexibleAdapter? = null

    private var presenter: MainSessionsPresenter? = null

    /**
     * onActivityResult matches this code to recognise a return from the job details screen.
     */
    val LAUNCH_REQUEST_REQUEST_CODE = 50

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_sessions, null)
    }

    override fun onDestroyView() {
        // Pending requests are dropped, so their callbacks no longer reach the destroyed view;
        // onViewCreated makes a new presenter.
        presenter?.detachScreen()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The scroll listener reads its counts from this same manager instance.
        val layoutManager = LinearLayoutManager(context)

        presenter = MainSessionsPresenter(this@MainSessionsFragment)

        presenter!!.getMyRequests()

        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.layoutManager = layoutManager

        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItems = layoutManager.findFirstVisibleItemPosition()

                // Load the next page once the end of a full page has been reached
                if (presenter != null && !presenter!!.isLoading) {
                        // For example, 10 visible rows starting at position 40 of 50 items gives
                        // 10 + 40 >= 50, so the next page loads. A list under 50 items never
                        // pages. A first position of -1, when nothing is laid out, is excluded.
                        if (presenter != null
                                && !presenter!!.isLastPage
                                && visibleItemCount + firstVisibleItems >= totalItemCount
                                && firstVisibleItems >= 0
                                && totalItemCount >= 50) {
                            if (presenter != null) {
                                presenter!!.getMyRequests()
                            }
                        }
                    }
            }

        })

        // The empty-list message shows until addItems or setItems hides it for a non-empty list.
        requireView().findViewById<TextView>(R.id.tv_error_1)?.text = getString(R.string.provider_sessions_no_sessions_yet)

        requireView().findViewById<TextView>(R.id.tv_error_1)?.visibility = View.VISIBLE

    }

    /**
     * This appends a page. The first call builds the adapter from the items themselves, so only
     * later calls add them, at the current end.
     */
    override fun addItems(items: List<IFlexible<*>>) {

        val isNewAdapter = adapter == null

        requireView().findViewById<TextView>(R.id.tv_error_1)?.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE

        if (adapter == null) {
            adapter = MainSessionsFlexibleAdapter(items, activityContext)

            adapter?.setStickyHeaders(true)

            adapter?.showAllHeaders()

            adapter?.addListener(itemClickListener)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.adapter = adapter

        // Skipping the add on the first call keeps the first page from appearing twice.
        if (!isNewAdapter) {
            adapter!!.addItems(adapter!!.itemCount, items)
        }
    }

    /**
     * This replaces the whole list. Unlike addItems, it also hides the RecyclerView when the list
     * is empty.
     */
    override fun setItems(items: List<IFlexible<*>>) {

        requireView().findViewById<TextView>(R.id.tv_error_1)?.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.visibility = if (items.isNotEmpty()) View.VISIBLE else View.GONE

        if (adapter == null) {
            adapter = MainSessionsFlexibleAdapter(items, activityContext)

            adapter?.setStickyHeaders(true)

            adapter?.showAllHeaders()

            adapter?.addListener(itemClickListener)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.adapter = adapter

        // When the adapter was just built from these items, clear removes them and the next line
        // adds them back, so both paths end with the same contents.
        adapter!!.clear()

        adapter!!.addItems(adapter!!.itemCount, items)
    }

    /**
     * Before the first page creates an adapter, single-item changes are ignored.
     */
    override fun addItem(position: Int, item: IFlexible<*>) {
        if (adapter != null) {
            adapter?.addItem(position, item)
        }
    }

    override fun updateItem(position: Int, item: IFlexible<*>) {
        if (adapter != null) {
            adapter?.updateItem(position, item, null)
        }
    }

    override fun removeItem(position: Int) {
        if (adapter != null) {
            adapter?.removeItem(position)
        }
    }

    /**
     * Returns null while no presenter exists; the setter below is likewise ignored then.
     */
    fun getSessionStatusFilter(): List<ListChoice>? {
        return presenter?.getSessionStatusFilter()
    }

    fun setSessionStatusFilter(sessionStatusFilter: List<ListChoice>?) {
        if (presenter != null) {
            presenter!!.setSessionStatusFilter(sessionStatusFilter)
        }
    }

    /**
     * An offset of 0 places the target row at the top edge of the list.
     */
    override fun scrollToPosition(position: Int) {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.rv_sessions)?.layoutManager

        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        }
    }

    /**
     * The row is looked up through the presenter by adapter position. Only an ItemHolder with a
     * non-null request opens details; headers and other rows do nothing.
     */
    private val itemClickListener = FlexibleAdapter.OnItemClickListener { position ->
        val abstractFlexibleItem = presenter?.getSessionItem(position)

        if (abstractFlexibleItem is ItemHolder) {
            val request = abstractFlexibleItem.request
            if (request != null) {
                launchRequest(request)
            }
        }

        false
    }

    /**
     * The request goes to the details screen under the "request" extra, with the request code that
     * onActivityResult checks for.
     */
    private fun launchRequest(request: Request) {
        val intent = Intent(activity, RequesterJobDetailsActivity::class.java)
        intent.putExtra("request", request)
        startActivityForResult(intent, LAUNCH_REQUEST_REQUEST_CODE)

        FirebaseEventLogger.logEvent(context, "req_view_request_press", null)
    }

    /**
     * A refresh is posted on any result code, including cancel, so the sessions reload after every
     * visit to the details screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LAUNCH_REQUEST_REQUEST_CODE) {

            val refreshDataEvent = RefreshDataEvent()
            refreshDataEvent.setTypeAllSessions()
            EventBus.getInstance().putRefreshDataEvent(arrayListOf(refreshDataEvent))
        }
    }

    override fun getActivityContext(): Context {
        return requireContext()

    }

    /**
     * The progress bar is looked up in the view each time, so requireView throws if this is called
     * after the view is destroyed.
     */
    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
    }
}
