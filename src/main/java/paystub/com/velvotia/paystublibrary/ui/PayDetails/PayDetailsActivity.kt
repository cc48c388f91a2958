/*
 * Hosts the pay-details screen. It sets up a toolbar whose back arrow closes the activity, a
 * RecyclerView backed by PayDetailsAdapter and a swipe-to-refresh container, and registers itself
 * with PayDetailsPresenter as the screen. The PayCheck from the intent extras goes to the
 * presenter, and getDetails runs once on start and again on each swipe. The IPayDetailsInterface
 * callbacks then update the UI: showPayDetails feeds the adapter, the loading methods toggle the
 * progress bar and refresh spinner, and the error and no-data methods write a message into the
 * info text.
 */
package paystub.com.velvotia.paystublibrary.ui.PayDetails

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import paystub.com.velvotia.paystublibrary.R
import paystub.com.velvotia.paystublibrary.network.model.Item
import paystub.com.velvotia.paystublibrary.network.model.PayCheck

class PayDetailsActivity : AppCompatActivity(), IPayDetailsInterface, PayDetailsAdapter.OnItemClicked {

    //region Members
    var presenter: PayDetailsPresenter = PayDetailsPresenter()


    //endregion

    //region Android Events
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_details)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_chevron_back))
        toolbar.setNavigationOnClickListener {
            finish()
        }

        toolbar.title = getString(R.string.paydetails_title)

        // The screen is attached before setPayCheck and getDetails run, so the presenter has a
        // screen to report to.
        presenter.attachScreen(this)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = PayDetailsAdapter(this, this)

        val bundle = intent!!.extras
        if (null != bundle) {
            // The value stored under the key named by R.string.paycheck must be a PayCheck,
            // because the non-null cast throws if it is absent or of another type.
            presenter.setPayCheck(bundle.get(this.getString(R.string.paycheck)) as PayCheck)
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            presenter.getDetails()
        }

        // initialize presentation
        showLoading()
        presenter.getDetails()

    }

    override fun onDestroy() {
        // The screen is detached before the activity is torn down, so the presenter stops holding
        // this activity.
        presenter.detachScreen()
        super.onDestroy()
    }
    //endregion

    //region Interface methods
    override fun showPayDetails(payCheck: PayCheck) {

        // The adapter rebuilds its whole row list from the PayCheck on each call.
        val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter as PayDetailsAdapter
        adapter.setItem(payCheck)

    }

    override fun showLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    override fun showError() {
        findViewById<TextView>(R.id.info).text = getString(R.string.reason_technical_issue)
    }

    override fun showNoDataAvailable() {
        findViewById<TextView>(R.id.info).text = getString(R.string.reason_no_data)
    }

    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        // Clearing isRefreshing also stops the spinner started by a pull-to-refresh gesture.
        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }
    //endregion

    //region Adapter Callback

    override fun onClicked(item: Item) {

    }

    //endregion
}
