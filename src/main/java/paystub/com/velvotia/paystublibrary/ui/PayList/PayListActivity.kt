/*
 * Shows a paged, pull-to-refresh list of paychecks and opens a details screen when one is tapped.
 * onCreate wires the toolbar, adapter and load-more scroll listener and attaches itself to the
 * presenter. It then reads the intent extras: a serialized Prism response is shown directly and
 * switches the current app to SPINDLE, otherwise the employee id, auth token, url and account id
 * go to the presenter. The presenter answers through showPayCheckList and the loading and error
 * callbacks.
 */
package paystub.com.velvotia.paystublibrary.ui.PayList

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.velvotia.serveturelibrary.model.prism.PrismResponse

import kotlinx.android.synthetic.main.activity_pay_list.*

import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.Item
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.ui.PayDetails.PayDetailsActivity
import paystub.com.velvotia.paystublibrary.util.AppName
import paystub.com.velvotia.paystublibrary.util.DataManager
import paystub.com.velvotia.paystublibrary.util.LoadMoreScrollListener

class PayListActivity : AppCompatActivity(), IPayListInterface, PayListAdapter.OnItemClicked {

    /**
     * These keys are the contract with callers that start this activity, so renaming one silently
     * drops that extra.
     */
    companion object {
        const val EXTRA_EMPLOYEE_ID = "ext_epmloyee_id"
        const val EXTRA_ACCOUNT_S_ID = "accountsid"
        const val EXTRA_AUTH_TOKEN = "authtoken"
        const val EXTRA_APP_NAME = "app_name"
        const val EXTRA_PRISM_RESPONSE = "prism_response"
        const val EXTRA_URL = "url"
    }

    val presenter: PayListPresenter = PayListPresenter()
    /**
     * Assigned in onCreate, before the presenter can call showPayCheckList, which resets it.
     */
    private lateinit var loadMoreScrollListener: LoadMoreScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_list)
        toolbar.navigationIcon = ContextCompat.getDrawable(this@PayListActivity, R.drawable.ic_chevron_back)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.title = getString(R.string.paylist_title)
        presenter.attachScreen(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = PayListAdapter(this, this)
        loadMoreScrollListener = LoadMoreScrollListener(recyclerView.layoutManager as LinearLayoutManager) { loadMore() }
        recyclerView.addOnScrollListener(loadMoreScrollListener)
        swipeContainer.setOnRefreshListener {
            // In SPINDLE mode the list came from the intent, so a pull only stops the spinner
            // instead of asking the presenter to reload.
            if (DataManager.getInstance().currentApp == AppName.SPINDLE) {
                hideLoading()
            } else {
                presenter.refresh()
            }
        }
        // With no extras at all the activity finishes at once.
        intent.extras?.let {
            val url = it.getString(EXTRA_URL)
            // Without an app name WORKN is used; valueOf throws IllegalArgumentException for a
            // name that is not in AppName.
            val appName = it.getString(EXTRA_APP_NAME) ?: AppName.WORKN.name
            val appNameValue = AppName.valueOf(appName)
            DataManager.getInstance().currentApp = appNameValue
            if (it.getSerializable(EXTRA_PRISM_RESPONSE) != null) {
                val prismResponse = it.getSerializable(EXTRA_PRISM_RESPONSE) as PrismResponse
                hideLoading()
                // This overrides the app set from the extra just above, so a Prism response always
                // means SPINDLE whatever app name was passed.
                DataManager.getInstance().currentApp = AppName.SPINDLE
                presenter.showPaychecksFromPrismResponse(prismResponse.payAndHoursList)
            } else {
                val employeeId = it.getString(EXTRA_EMPLOYEE_ID)
                val accountsid = it.getString(EXTRA_ACCOUNT_S_ID)
                val authtoken = it.getString(EXTRA_AUTH_TOKEN)
                presenter.setData(employeeId, authtoken, url, accountsid)
            }
        } ?: finish()


    }

    override fun showPayCheckList(list: List<PayCheck>) {
        (recyclerView.adapter as PayListAdapter).setItems(list)
        // Clearing the listener's loading flag lets the next scroll near the end request another
        // page.
        loadMoreScrollListener.setLoading(false)
    }

    private fun loadMore() {
        presenter.loadNextPage()
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }

    override fun showError() {
        info.text = getString(R.string.reason_technical_issue)
    }

    override fun showNoDataAvailable() {
        info.text = getString(R.string.reason_no_data)
    }

    override fun hideLoading() {
        progressBar.visibility = View.INVISIBLE
        swipeContainer.isRefreshing = false
    }

    override fun onClicked(item: Item) {
        val bundle = Bundle()
        // The key comes from a string resource, so the details screen must read the same resource
        // to find the paycheck.
        bundle.putParcelable(getString(R.string.paycheck), item as PayCheck)
        val intent = Intent(this, PayDetailsActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
