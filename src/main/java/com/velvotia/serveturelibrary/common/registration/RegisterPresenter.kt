/*
 * Drives a registration screen through its network steps. The constructor first requests initial
 * data to learn whether a terms page must be shown; getRegInfo then loads the form's field list,
 * and handleNextButton either shows the terms or submits the form built by the screen's
 * registration manager. When the field list contains erecruit_owner_id, a chosen address starts a
 * branch search whose radius doubles on each try, and the first branch matching the marketplace's
 * app_brand_code supplies the eRecruitId written into the form on submit. A separate LinkedIn path
 * chains three background HTTP calls (token, profile, email) and passes the results to the screen.
 */
package com.velvotia.serveturelibrary.common.registration

import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.common.registration.linkedIn.LinkedInConstants
import com.velvotia.serveturelibrary.common.registration.linkedIn.LinkedInEmailModel
import com.velvotia.serveturelibrary.common.registration.linkedIn.LinkedInProfileModel
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSBranch
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.RegistrationInfoResponse
import com.velvotia.serveturelibrary.model.serverRequest.RegistrationForm
import com.velvotia.serveturelibrary.model.serverRequest.UserType
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.server.StandInHost
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterPresenter(screen: IRegisterScreen?) : Presenter<IRegisterScreen?, Void?>(screen, null) {

    private val TAG = RegisterPresenter::class.java.simpleName
    private var brandCode: String? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Zero means no id is known; onUserAddressSelected treats a nonzero value from a job as fixed.
     */
    private var eRecruitId: Int = 0
    /**
     * Set only by getRegInfo when the server's field list includes erecruit_owner_id; it gates
     * both the address-based branch search and writing the id into the form.
     */
    private var shouldPopulateERecruitId = false
    /**
     * Set only by setTermsAndConditions from the initial-data response and read by
     * handleNextButton.
     */
    private var isTermsAndConditionsEnabled = false
    private var isERecruitIdFromJob = false
    /**
     * The request starts as soon as the presenter is built, so the terms flag stays false until
     * its response arrives.
     */
    init {
        getInitialData()
    }

    /* Server callbacks ---------------------------------------------------------------------------- */    fun getRegInfo() {
        val data = HashMap<String, String>()
        // Without a selected marketplace the request goes out with an empty parameter map.
        if (Config.getInstance().selectedMarketplace != null) {
            data["user_type"] = "" + UserType().userType
            data["market_place_id"] = "" + Config.getInstance().selectedMarketplace.getID()
        }
        val call = Server.getInstance().getRegInfo(data)
        call.enqueue(object : Callback<RegistrationInfoResponse?> {
            override fun onResponse(
                call: Call<RegistrationInfoResponse?>,
                response: Response<RegistrationInfoResponse?>
            ) {
                if(response.isSuccessful) {
                    screen!!.useRegInfo(response.body()!!.registrationInfo)
                    screen!!.hideLoadingBar()
                    screen!!.showPersonalFragment(false)
                    // The scan runs after the screen has received the list and stops at the first
                    // erecruit_owner_id entry.
                    for (item in response.body()!!.registrationInfo) {
                        if (item.name == "erecruit_owner_id") {
                            shouldPopulateERecruitId = true
                            break
                        }
                    }
                }
            }

            override fun onFailure(call: Call<RegistrationInfoResponse?>, t: Throwable) {
                // Only the cause's stack trace is printed, so a throwable with no cause prints
                // nothing here.
                if (t.cause != null) t.cause!!.printStackTrace()
                // Without registration info the form can't be filled in, so the error closes the
                // screen.
                screen?.hideLoadingBar()
                screen?.showAlertDialog(
                    LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                    LanguageManager.getInstance().getString(R.string.general_network_error_message),
                    LanguageManager.getInstance().getString(R.string.alert_popup_OK),
                    null, null, Runnable { screen?.close() })
            }
        })
    }

    fun sendRegistrationForm(){
        // The id must be handed to the registration manager before createRegistrationForm so the
        // built form contains it.
        if (shouldPopulateERecruitId) {
            addErecruitId()
        }
        registerNewUser(screen!!.registrationManager.createRegistrationForm())
    }

    /**
     * With isERecruitIdFromJob true and a nonzero id, later address selections keep this id
     * instead of searching branches.
     */
    fun setERecruitId(eRecruitId: Int, isERecruitIdFromJob: Boolean) {
        this.eRecruitId = eRecruitId
        this.isERecruitIdFromJob = isERecruitIdFromJob
    }

    fun setBrandCode(brandCode: String?) {
        this.brandCode = brandCode
    }

    //Initial data API call
    private fun getInitialData() {
        val params = HashMap<String, Any>()
        params["app_token"] = Config.getInstance().apiToken
        if (Config.getInstance().selectedMarketplace != null) {
            params["market_place_id"] = "" + Config.getInstance().selectedMarketplace.getID()
        }
        val call = Server.getInstance().getInitialData(params)
        call.enqueue(object : Callback<InitialDataResponse?> {
            override fun onResponse(
                call: Call<InitialDataResponse?>,
                response: Response<InitialDataResponse?>
            ) {
                if (response.isSuccessful)
                    // If the response is unsuccessful the flag stays false, and handleNextButton
                    // submits the form directly.
                    setTermsAndConditions(response.body())
            }

            override fun onFailure(
                call: Call<InitialDataResponse?>,
                t: Throwable
            ) {
                // If initial data can't be loaded, the user is sent to login and this screen is
                // closed.
                screen!!.startLoginActivity()
                this@RegisterPresenter.screen!!.close()
            }
        })
    }

    fun registerNewUser(registrationForm: RegistrationForm?) {
        screen!!.showLoadingBar()
        val call = Server.getInstance().registerNewUser(registrationForm)
        call.enqueue(object : Callback<BaseResponse?> {
            override fun onResponse(call: Call<BaseResponse?>, response: Response<BaseResponse?>) {
                // For the staffmark app the loading bar is not hidden here, so it stays visible
                // while the result dialog is shown.
                if (AppConfig.getAppName(Config.getInstance().appId) != AppName.staffmark) {
                    screen!!.hideLoadingBar()
                }
                if (response.isSuccessful) {
                    val apiResponse: BaseResponse? = response.body()
                    val builder = AlertDialog.Builder(screen!!.context)
                    if (apiResponse!!.isSuccess) {
                        builder.setTitle(LanguageManager.getInstance().getString(R.string.alert_popup_success))
                        // Uses the server's apply_message text when it exists and has content;
                        // otherwise uses the localized success message with the marketplace name,
                        // or an empty name when no marketplace is selected.
                        if (Config.getInstance().defaultInitialDataResponse
                                .getGeneralName("apply_message") != null && Config.getInstance()
                                .defaultInitialDataResponse
                                .getGeneralName("apply_message").data_content != null
                        ) {
                            builder.setMessage(
                                Config.getInstance().defaultInitialDataResponse
                                    .getGeneralName("apply_message").data_content
                            )
                        } else {
                            builder.setMessage(
                                LanguageManager.getInstance().getString(
                                    R.string.registration_success_message,
                                    Config.getInstance().selectedMarketplace?.name ?: ""
                                )
                            )
                        }
                    } else {
                        // The title is a fixed literal, and the message is whatever the server
                        // returned.
                        builder.setTitle("Error")
                        builder.setMessage(apiResponse.message)
                    }
                    builder.setPositiveButton(
                        LanguageManager.getInstance().getString(R.string.alert_popup_OK)
                    ) { dialog, _ -> dialog.dismiss() }
                    // Sign-in is tied to dismissal, not to the OK button, so any way of closing a
                    // success dialog signs the user in; an error dialog only closes.
                    builder.setOnDismissListener {
                        if (apiResponse.isSuccess) {
                            screen!!.signInUser(registrationForm)
                        }
                    }
                    builder.create().show()
                } else {
                    // A non-2xx response shows no dialog and is only logged to Crashlytics.
                    FirebaseCrashlytics.getInstance().log(
                        "E/Exception:registerNewUser response error: "
                                + response.message()
                    )
                }
            }

            override fun onFailure(call: Call<BaseResponse?>, t: Throwable) {
                t.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(t)
                screen!!.hideLoadingBar()
            }
        })
    }

    companion object {
        /**
         * Lives in the companion, so the text is shared by every presenter instance and stays
         * after this one; each initial-data response with terms_conditions overwrites it.
         */
        var termsAndConditions: String? = null
        /**
         * Radius cap in miles: starting from 25 and doubling gives 50, 100, 200, 400, 800, 1600,
         * 3200, so at most seven searches run before 6400 exceeds the cap.
         */
        private const val BRANCH_DISTANCE_LIMIT = 3200
    }

    /* Utility methods ----------------------------------------------------------------------------- */
    private fun addErecruitId() {
        screen!!.registrationManager.resolveCountItem(eRecruitId, "erecruit_owner_id")
    }

    fun onUserAddressSelected(latitude: Double, longitude: Double) {
        // The && binds tighter than ||. The method returns when the form has no erecruit_owner_id
        // field, or when a nonzero id came from a job.
        if (!shouldPopulateERecruitId || eRecruitId != 0 && isERecruitIdFromJob) {
            // Do not reset eRecruitId if job is tied to a specific branch
            return
        }
        // 25 is doubled before use, so the first search radius is 50.
        getErecruitFromBranches(25, latitude, longitude)
    }

    private fun getErecruitFromBranches(lastDistance: Int, latitude: Double, longitude: Double) {
        // Each call doubles the radius it was given. For example, a miss at 50 recurses with 50,
        // giving 100.
        val distance = lastDistance * 2
        Log.d(TAG, "Calling search closest branch with distance: " + distance + " miles.")
        // Hitting the cap ends the search and leaves eRecruitId unchanged.
        if (distance > BRANCH_DISTANCE_LIMIT) {
            Log.d(TAG, "Branch distance limit reached.")
            screen?.setNextButton(false, "")
            return
        }
        // The button shows the wait text while a search is in flight; every exit path below calls
        // setNextButton(false, "").
        screen!!.setNextButton(true, LanguageManager.getInstance().getString(R.string.general_wait))
        val rgsNetworkInterface = RGSServer.RGSNetworkInterface
        // Without an RGS interface no search is possible, so the button is reset and eRecruitId
        // keeps its value.
        if (rgsNetworkInterface == null) {
            screen!!.setNextButton(false, "")
            return
        }
        // The RGS token is read from DataManager under the key RGSToken on every attempt.
        val token: String = DataManager.stringValueWithKey("RGSToken")

        // Each attempt's subscription is added to compositeDisposable, so detachScreen cancels any
        // search still running.
        compositeDisposable.add(rgsNetworkInterface
            .getBranchesCoordinates(token, distance, latitude, longitude)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if(response.isSuccessful) {
                    // A null result covers both no matching branch and no brand codes configured;
                    // either way the radius is widened until the cap.
                    val branch = getClosestMatchingBrandCodeBranch(response.body()!!)
                    if (branch == null) {
                        // No matching branch yet, widen the search radius
                        getErecruitFromBranches(distance, latitude, longitude)
                    } else {
                        screen!!.setNextButton(false, "")
                        eRecruitId = branch.defaultOwnerId!!
                    }
                } else {
                    // An unsuccessful response ends the search without widening the radius or
                    // changing eRecruitId.
                    screen!!.setNextButton(false, "")
                }
            },
            { error -> screen!!.setNextButton(false, "")
                error.printStackTrace() }
        ))
    }

    private fun getClosestMatchingBrandCodeBranch(branches: List<RGSBranch>): RGSBranch? {
        val marketplace = Config.getInstance().selectedMarketplace
        // Returns null when no marketplace is selected or it has no app_brand_code entry.
        val brandCodesString: String = if(marketplace != null && marketplace.getGeneralName("app_brand_code")!=null) marketplace.getGeneralName("app_brand_code").data_content else return null
        // The codes are split on commas and compared as they are, without trimming spaces, and
        // case is ignored.
        val brandCodes =
            brandCodesString.split(",").toTypedArray()
        // Branch order decides the result: the first branch in the returned list that matches any
        // code wins.
        for (branch in branches) {
            for (brandCode in brandCodes) {
                if (branch.brandCode.equals(brandCode, ignoreCase = true)) {
                    return branch
                }
            }
        }
        return null
    }
    /* Presenter methods --------------------------------------------------------------------------- */
    override fun detachScreen() {
        super.detachScreen()
        // Once disposed, a CompositeDisposable also disposes anything added to it later, so branch
        // searches can't restart on this presenter.
        compositeDisposable.dispose()
    }

    fun showAppSettings() {
        screen!!.navigateToAppSettings()
    }

    fun startImageHandling() {
        screen!!.startImageHandling()
    }

     /**
      * These four methods only forward the selection index to the screen and return its answer.
      */
     fun genderSelected(selection: Int) = screen!!.isGenderSelected(selection)
     fun accountSelected(selection: Int) = screen!!.isAccountSelected(selection)
    fun emailSelected(selection: Int) = screen!!.isEmailSelected(selection)
    fun textSelected(selection: Int) = screen!!.isTextSelected(selection)

    private fun setTermsAndConditions(response: InitialDataResponse?) {
        if (response?.generalData != null) {
            for (generalData in response.generalData) {
                // The name comparison ignores case, and if several entries match, the last one's
                // content is kept.
                if (generalData.data_name.equals("terms_conditions", ignoreCase = true)) {
                    isTermsAndConditionsEnabled = true
                    termsAndConditions = generalData.data_content
                }
            }
        }
    }
    fun handleNextButton() {
        // When terms exist, this method does not submit, and the form is sent only through a later
        // call to sendRegistrationForm.
        if (isTermsAndConditionsEnabled) screen!!
            .showTermsAndConditionsFragment()
        else sendRegistrationForm()
    }

    fun linkedInRequestForAccessToken(linkedinCode:String)
    {
        doAsync {
            // Form-encoded body for the OAuth authorization-code exchange, sent as the POST body.
            val linkedInServer =  "grant_type=authorization_code&code=$linkedinCode&redirect_uri=${LinkedInConstants.REDIRECT_URI}&client_id=${LinkedInConstants.CLIENT_ID}&client_secret=${LinkedInConstants.CLIENT_SECRET}"

            val TOKEN_URL = StandInHost.url(LinkedInConstants.TOKENURL, "linkedin")
            val url = URL(TOKEN_URL)
            val conn: HttpURLConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            conn.doInput = true
            conn.doOutput = true
            // The writer is flushed and closed before the response is read, so the full body has
            // been sent.
            val wr = OutputStreamWriter(conn.outputStream)
            wr.write(linkedInServer)
            wr.flush()
            wr.close()
            val resposne = conn.inputStream.bufferedReader().use { it.readText() }
            conn.disconnect()
            // Expects a JSON object; org.json's getString and getInt throw if access_token or
            // expires_in is missing.
            val jsonObject = JSONTokener(resposne).nextValue() as JSONObject
            val accessToken = jsonObject.getString("access_token")
            val expiresIn = jsonObject.getInt("expires_in")
            Log.d("expires in: ", expiresIn.toString())
            // Each LinkedIn step starts the next step in its own doAsync block, so token, profile
            // and email requests run one after another.
            fetchlinkedInUserProfile(accessToken)
        }
    }

    private fun fetchlinkedInUserProfile(token: String?) {
        doAsync {

            val userProfileUrl =
                StandInHost.url("https://api.linkedin.com/v2/me?projection=(id,firstName,lastName,profilePicture(displayImage~:playableStreams))" + "&oauth2_access_token=" + token, "linkedin")

            val url = URL(userProfileUrl)
            val conn: HttpURLConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            conn.requestMethod = "GET"
            conn.doInput = true
            conn.doOutput = false
            val response = conn.inputStream.bufferedReader().use { it.readText() }

            val gson: Gson = Gson()
            val linkedInProfileModel = gson.fromJson(response, LinkedInProfileModel::class.java)

            Log.d("LinkedIn Id: ", linkedInProfileModel.id)

            // Only the en_US localized names are read from the profile.
            val firstName = linkedInProfileModel.firstName.localized.enUS

            Log.d("LinkedIn First Name: ", firstName)

            val lastName = linkedInProfileModel.lastName.localized.enUS

            Log.d("LinkedIn Last Name: ", lastName)


            val profilePicData = linkedInProfileModel.profilePicture?.displayImage?.elements

            // Takes the third display image, or the last one if fewer than three exist, then its
            // first identifier. With two elements, index 1 is used, and any missing level gives an
            // empty string.
            val profilePic2 = (profilePicData?.getOrNull(2) ?: profilePicData?.lastOrNull())?.identifiers?.firstOrNull()?.identifier ?: ""

            Log.d("LinkedIn Profile URL: ", profilePic2)

            fetchLinkedInEmailAddress(token,firstName, lastName, profilePic2)
        }
    }

    fun fetchLinkedInEmailAddress(token: String?, firstName: String, lastName: String, profileImg: String) {
        doAsync {

            val emailAddressUrl =
                StandInHost.url("https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))" + "&oauth2_access_token=" + token, "linkedin")

            val url = URL(emailAddressUrl)
            val conn: HttpURLConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            conn.requestMethod = "GET"
            conn.doInput = true
            conn.doOutput = false
            val response = conn.inputStream.bufferedReader().use { it.readText() }

            var linkedInEmail = Gson().fromJson(response, LinkedInEmailModel::class.java)

            // Only the first returned element's email is used.
            var emailId = linkedInEmail.elements[0].elementHandle.emailAddress

            Log.d("LinkedIn Email: ", emailId)

            // Called from inside the doAsync block, not from the main thread.
            screen?.loadLinkedInInfo(firstName, lastName, emailId, profileImg)
        }
    }
}
