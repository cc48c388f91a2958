package com.velvotia.serveturelibrary.requester.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.requester.presenter.MainRequestPresenter
import com.velvotia.serveturelibrary.util.LanguageManager

/**
 * Pages are the presenter's request form fragments, in the presenter's order.
 */
class MainRequestFragmentPagerAdapter(fm: FragmentManager, private val presenter: MainRequestPresenter) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return presenter.getRequestFormFragmentForPosition(position)
    }

    override fun getCount(): Int {
        return presenter.getRequestFormFragmentCount()
    }

    /**
     * Instance tags: 1 = schedule, 2 = now, 3 = jobs, as in MainRequestPresenter.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return when (presenter.getRequestFormFragmentForPosition(position).instanceTag) {
            1 -> LanguageManager.getInstance().getString(R.string.tab_schedule)
            2 -> LanguageManager.getInstance().getString(R.string.tab_now)
            3 -> LanguageManager.getInstance().getString(R.string.tab_jobs)
            else -> null
        }
    }
}
