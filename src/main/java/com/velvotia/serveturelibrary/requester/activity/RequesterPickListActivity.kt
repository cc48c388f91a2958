/*
 * Shows the providers qualified for a service request passed in as "serviceRequestSubmission" and
 * lets the user filter them by pool and select workers. The presenter owns the data and the
 * selection, and this activity acts as its screen. The presenter pushes pools, list items, single
 * geocoded items, loading state and close requests through the IRequesterPickListScreen callbacks.
 * The activity forwards spinner positions and clear-selection clicks to the presenter and reads
 * the selected count and ids back from it. Pressing the select button returns the chosen ids as
 * "selected_users" with RESULT_OK.
 */
package com.velvotia.serveturelibrary.requester.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.FrameworkBaseActivity
import com.velvotia.serveturelibrary.model.ListChoice
import com.velvotia.serveturelibrary.model.requester.ProviderDetailsListItem
import com.velvotia.serveturelibrary.model.requester.jobQualifiedProviders.JobQualifiedProvidersRequest
import com.velvotia.serveturelibrary.model.requester.pools.Pool
import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestSubmission
import com.velvotia.serveturelibrary.requester.adapter.RequesterPickListAdapter
import com.velvotia.serveturelibrary.requester.presenter.RequesterPickListPresenter
import com.velvotia.serveturelibrary.requester.screen.IRequesterPickListScreen
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.LanguageManager

class RequesterPickListActivity : FrameworkBaseActivity(), IRequesterPickListScreen,
    RequesterPickListAdapter.OnRequesterPickListItemListener,
    AdapterView.OnItemSelectedListener {
    private var presenter: RequesterPickListPresenter? = null
    private var adapter: RequesterPickListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requester_pick_list)

        // The presenter must exist before the intent is parsed, because the request is handed to
        // it at once.
        presenter = RequesterPickListPresenter(this)

        //parse request from previous activity
        val srs =
            intent.getParcelableExtra<ServiceRequestSubmission>("serviceRequestSubmission")

        if (srs != null) {
            val selectedWorker =
                intent.getIntegerArrayListExtra("selected_ids")
            // Ids from "selected_ids" are forwarded unchanged alongside the request. finish() does
            // not end onCreate, so the view setup below still runs on every path.
            presenter?.getJobQualifiedProviders(JobQualifiedProvidersRequest(srs), selectedWorker) ?: finish()

        } else {
            finish()
        }
        setupAdapter()

        findViewById<LinearLayout>(R.id.ll_deselect_all).setOnClickListener {
            presenter?.clearSelection()
        }
        findViewById<TextView>(R.id.tv_no_data).text = LanguageManager.getInstance().getString(R.string.requester_pick_list_no_matching_provider)

        findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<Toolbar>(R.id.toolbar)?.title = getString(R.string.toolbar_worker_selection)
        findViewById<Button>(R.id.btn_select_users)?.setBackgroundColor(ColorUtil.getPrimaryColor())

        findViewById<Button>(R.id.btn_select_users)?.setOnClickListener {
            finishWithResult()
        }

        // Pools are requested after the views are wired. They come back through setPoolList, which
        // fills the spinner.
        presenter?.getPools()
    }

    private fun setupSpinner(pools: ArrayList<Pool>?) {
        // The adapter-null check fills the spinner only once, so any later setPoolList call is
        // ignored. A null list leaves the spinner empty.
        if (findViewById<Spinner>(R.id.spinner_pools)?.adapter == null && pools != null) {
            val names = pools.map { it.name }

            val adapter = ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item, names
            )

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.spinner_pools)?.adapter = adapter

            // The pool whose poolId is -1 is preselected, otherwise the first one. For pool ids
            // [5, -1, 7], index 1 is selected.
            val defaultSelection = pools.indexOfFirst { it.poolId == -1 }
            findViewById<Spinner>(R.id.spinner_pools)?.setSelection(
                if (defaultSelection != -1) {
                    defaultSelection
                } else {
                    0
                }
            )

            findViewById<Spinner>(R.id.spinner_pools)
                ?.onItemSelectedListener = this
        }
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        // The position indexes the pools list given to setupSpinner, because the names were mapped
        // in the same order.
        presenter?.setPoolSelection(position)

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Internal function to setup the adapter.
     */
    private fun setupAdapter() {
        findViewById<RecyclerView>(R.id.rv_requester_list).run {
            layoutManager = LinearLayoutManager(this@RequesterPickListActivity)
            adapter = RequesterPickListAdapter(this@RequesterPickListActivity).also { this@RequesterPickListActivity.adapter = it }
        }
    }

    /**
     * Internal function to show selected users count.
     */
    private fun updateSelectedWorkerCount() {
        presenter?.run {
            getSelectedCount().let {
                // The count banner and its container appear only when at least one worker is
                // selected. For example, a count of 3 shows "3" followed by the localized
                // workers-selected text.
                if (it > 0) {
                    findViewById<TextView>(R.id.tv_selected_count).text =
                        "$it ${LanguageManager.getInstance()
                            .getString(R.string.requester_pick_list_workers_selected)}"
                    findViewById<RelativeLayout>(R.id.rl_select_container).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.rl_select_container).visibility = View.GONE
                }
            }
        }
    }

    override fun onRequesterPickListItemClicked(item: ProviderDetailsListItem?) {
        showDetailsDialog(item)
    }

    override fun onRequesterPickListItemSelectClicked(item: ProviderDetailsListItem) {
        // Selection itself is not changed here. Only the displayed count is refreshed.
        updateSelectedWorkerCount()
    }

    private fun showDetailsDialog(item: ProviderDetailsListItem?) {
        // A null item opens nothing. Otherwise the profile screen receives the item's userId as
        // "worker_id".
        item ?: return

        startActivity(Intent(this@RequesterPickListActivity,
            WorkerProfileActivity::class.java)
            .apply {
                putExtra("worker_id", item.userId)
            })
    }

    override fun setPoolList(list: ArrayList<Pool>) {
        setupSpinner(list)
    }


    override fun setListItems(items: ArrayList<ProviderDetailsListItem>?) {

        adapter?.updateList(items)

        // The empty state depends on items that pass shouldShow, not on the list size. Four items
        // that all fail shouldShow still show the no-data text, and a null list does as well.
        if (items?.filter { it.shouldShow() }.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.rv_requester_list)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_no_data)?.visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.rv_requester_list)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_no_data)?.visibility = View.GONE
        }

        // A new list can change which workers are selected, so the count is recomputed.
        updateSelectedWorkerCount()
    }

    override fun hideLoadingBar() {
        findViewById<View>(R.id.dim_view)?.visibility = View.GONE
        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.GONE
    }

    override fun showLoadingBar() {
        findViewById<View>(R.id.dim_view)?.visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
    }

    /**
     * The activity itself serves as the Context the presenter asks for.
     */
    override fun getContext(): Context {
        return this
    }

    override fun close() {
        finish()
    }

    private fun finishWithResult() {
        val result = Intent()
        // Each selected id is wrapped as a ListChoice with an empty label and true. If the
        // presenter is null, the extra is null.
        result.putParcelableArrayListExtra("selected_users", presenter?.getSelectedIds()?.map { ListChoice(it, "", true) }?.toCollection(ArrayList()))

        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun geocodingReadyFor(item: ProviderDetailsListItem) {
        // Only the one item whose geocoding finished is refreshed in the adapter, not the whole
        // list.
        adapter?.updateItem(item)
    }
}
