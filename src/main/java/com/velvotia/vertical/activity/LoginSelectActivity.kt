/*
 * Entry screen that lets the user either log in or apply/register, and that routes a freshly
 * registered user straight into login. The apply button opens a web view when a URL has been
 * supplied through setApplyButtonUrl; otherwise it starts registration for a result under request
 * code 35209. onActivityResult takes the returned username, password and optional orderId and
 * passes the credentials to LoginSelectPresenter.submitLogin. The startRequesterMainActivity and
 * startProviderMainActivity callbacks close this screen and open the matching main screen, and the
 * provider one forwards the stored orderId. The remaining JobSearchScreen callbacks do nothing on
 * this screen.
 */
package com.velvotia.vertical.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJobLocation
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHCategory
import com.velvotia.serveturelibrary.jobsearch.presenter.LoginSelectPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchScreen
import com.velvotia.serveturelibrary.model.City
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.vertical.R
import com.velvotia.vertical.accessories.BaseActivity
import com.velvotia.vertical.provider.activity.ProviderMainActivity
import com.velvotia.vertical.provider.activity.registration.RegisterActivity
import com.velvotia.vertical.requester.activity.MainActivity
import io.intercom.android.sdk.Intercom
import kotlinx.android.synthetic.main.activity_login_select.*

class LoginSelectActivity
    : BaseActivity(), View.OnClickListener, JobSearchScreen {
    private val TAG = "LoginSelectActivity"
    // Joined with event suffixes, giving names such as "login_registration_press" and
    // "login_submit_press".
    private val mLoginBaseEvent = "login_"

    private var presenter : LoginSelectPresenter ? = null
    // Filled from the registration result's "orderId" extra and forwarded to ProviderMainActivity;
    // stays 0 when no order id came back.
    private var orderIdToPass : Long= 0
    // Null until setApplyButtonUrl runs; decides whether the apply button opens a web view or
    // starts registration.
    private var applyUrl : String ? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_select)

        btn_login.setOnClickListener(this)
        btn_apply.setOnClickListener(this)


        // The presenter gets this activity and the application, then this screen is attached as
        // its view.
        presenter = LoginSelectPresenter(this, application)
        presenter?.addView(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> startLogin(this)

            R.id.btn_apply -> {
                FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "registration_press", null)
                // A URL from setApplyButtonUrl takes priority over the built-in registration flow.
                if(applyUrl != null){
                    val title = getString(R.string.login_select_apply)
                    showFlyoverWebView(applyUrl!!, title, false)
                }
                else{
                    startRegistration()
                }

            }
        }
    }


    private fun startRegistration() {
        val intent: Intent
        // In multi-marketplace mode the user first picks a marketplace; otherwise registration
        // opens directly.
        if (Config.getInstance().isMultiMarketplace) {
            intent = Intent(this, SelectMarketplaceActivity::class.java)
        } else {
            intent = Intent(this, RegisterActivity::class.java)
        }
        // request code checked again in onActivityResult
        startActivityForResult(intent, 35209)
    }


    override fun showLoadingBar() {

    }

    override fun hideLoadingBar() {

    }

    /**
     * Called when registration finishes and sends back the username and password of the registered user
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Must match the request code used in startRegistration; results from any other request
        // are ignored.
        if (requestCode == 35209) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Both credentials must be present; if either is missing, no login is
                    // attempted and the user stays on this screen.
                    if (data.hasExtra("username") && data.hasExtra("password")) {
                        if (data.hasExtra("orderId")) {
                            // getLongExtra falls back to 0 when the value cannot be read as a
                            // long.
                            orderIdToPass = data.getLongExtra("orderId", 0)
                        }
                        FirebaseEventLogger.logEvent(this, mLoginBaseEvent + "submit_press", null)

                        if (presenter != null) {
                            presenter?.submitLogin(
                                data.getStringExtra("username").toString(),
                                data.getStringExtra("password").toString(), this)
                        }
                    }
                }
            }
        }
    }


    override fun showMessage(message: String) {

    }

    // Makes the support button visible and opens the Intercom messenger when it is tapped.
    override fun showIntercomButton() {
        intercomBtn.visibility = View.VISIBLE
        intercomBtn.setOnClickListener{
            Intercom.client().displayMessenger()
        }
    }

    // Only stored here; it is read the next time the apply button is tapped.
    override fun setApplyButtonUrl(applyUrl: String) {
        this.applyUrl = applyUrl

    }

    override fun startRequesterMainActivity(parameter: String, list : List<StratusLocation>) {
        // Finishing first keeps this screen out of the back stack, so Back from the main screen
        // does not return here.
        finish()
        val intent = Intent(this, MainActivity::class.java)
        // The list is copied into an ArrayList because putParcelableArrayListExtra takes that
        // type.
        intent.putParcelableArrayListExtra("user_locations", ArrayList(list))
        startActivity(intent)
    }

    override fun startProviderMainActivity(status : Int, isStaffWorker : Boolean) {
        finish()
        val intent = Intent(this, ProviderMainActivity::class.java)
        intent.putExtra("user_status", status)
        intent.putExtra("is_staff_worker", isStaffWorker)
        // Carries the order id from registration, or 0, to the provider main screen.
        intent.putExtra("orderId", orderIdToPass)
        startActivity(intent)
    }

    // These JobSearchScreen callbacks have no effect on this screen.
    override fun loadCities(cityList: ArrayList<City?>?) {

    }

    override fun changeListByClosest(changedListByClosest: ArrayList<BaseJobSearchItem>) {

    }

    override fun loadJobs(externalJobs: ArrayList<BaseJobSearchItem>?) {

    }

    override fun filterList(
        filteredExternalJobs: ArrayList<BaseJobSearchItem>,
        markerClicked: Boolean,
    ) {
    }

    override fun loadJobsLocation(totalLocationList: ArrayList<ExternalJobLocation>) {

    }

    override fun setCurrentState(state: String?) {
    }
    override fun loadCategories(categories: ArrayList<BHCategory>?) {

    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun showNoResult() {
    }

    override fun startJobDetailsActivity(request: Request) {

    }

    override fun saveSearch() {
    }

    override fun setFooterItem(isFooterNeeded: Boolean) {
    }

    override fun setAutoCompleteItems(items: List<String>) {
    }

    override fun showBottomSheetLoading() {
    }

    override fun loadDoses(externalJobs: ArrayList<BaseJobSearchItem>, stillLoad : Boolean) {

    }

    override fun deleteClusters() {

    }

    override fun containsRecruitId() {

    }

    override fun containsPrice() {

    }




}
