package com.velvotia.serveturelibrary.jobsearch.base

/**
 * Presenter that a view attaches to with addView and leaves with removeView.
 */
interface BasePresenter<V> {
    fun addView(view: V)
    fun removeView()
}
