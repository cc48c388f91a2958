/*
 * Loads, applies to and cancels job orders for a detail screen, and also runs a re-login flow and
 * a push-token upload. For each job action, the name from AppConfig.getAppName picks one of three
 * backends: BullhornServer, TempWorksServer or RGSServer. Requests run on the io scheduler and
 * report back on the main thread through the nullable screen, so results arriving after removeView
 * are dropped. addView must come first, because it creates the CompositeDisposable that tracks the
 * job requests. getProfileInfo must succeed before applying through the TempWorks or Bullhorn
 * paths, and setInitialDataForCancelJob must run before a TempWorks cancel.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.common.login.LoginPresenter
import com.velvotia.serveturelibrary.eventBus.EventBus
import com.velvotia.serveturelibrary.eventBus.RefreshDataEvent
import com.velvotia.serveturelibrary.jobsearch.base.BasePresenter
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob
import com.velvotia.serveturelibrary.jobsearch.model.bullhorn.BHBody
import com.velvotia.serveturelibrary.jobsearch.model.rgs.RGSSort
import com.velvotia.serveturelibrary.jobsearch.screen.JobSearchDetailsScreen
import com.velvotia.serveturelibrary.jobsearch.server.bullhorn.BullhornServer
import com.velvotia.serveturelibrary.jobsearch.server.rgs.RGSServer
import com.velvotia.serveturelibrary.jobsearch.server.tempworks.TempWorksServer
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.model.serverRequest.PushTokenUpdate
import com.velvotia.serveturelibrary.server.PeopleNetServer
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.AppConfig
import com.velvotia.serveturelibrary.util.AppName
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException

import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Context passed in is used for the fingerprint system service, the brand id and the auth
 * token. The three FingerprintAuthenticationCallback overrides at the end do nothing.
 */
class JobSearchDetailsPresenter(private var context: Context) : BasePresenter<JobSearchDetailsScreen>, FingerprintAuthenticationDialogFragment.FingerprintAuthenticationCallback {

    private val TAG = JobSearchDetailsPresenter::class.java.simpleName
    /**
     * Every callback calls the view through screen?., so once removeView has nulled it, loaders,
     * messages and navigation from late responses are silently skipped.
     */
    private var screen: JobSearchDetailsScreen? = null
    /**
     * Stays null until addView runs, so requests started earlier still run, but their ?.add is a
     * no-op and removeView cannot dispose them. The login, marketplace-config, profile and
     * push-token requests are never added here, so they outlive removeView.
     */
    private var subscription: CompositeDisposable? = null
    /**
     * Written only by setInitialDataForCancelJob and read only by cancelTWJob. If no matching
     * credential was found, cancelTWJob sends the initial value unchanged.
     */
    private var removeInterestStatus = ""

    /**
     * Set only when getProfileInfo succeeds. applyTWJob and applyBHJob need its extEmployeeId and
     * show the validation message while it is null.
     */
    private var userProfile: UserProfile? = null

    /**
     * Creates a new container on every attach, replacing the old reference without disposing it,
     * so removeView should run between two attaches.
     */
    override fun addView(view: JobSearchDetailsScreen) {
        screen = view
        subscription = CompositeDisposable()
    }

    /**
     * clear() disposes every tracked request and leaves the container reusable. Untracked calls
     * keep running: a late getProfileInfo response still updates userProfile, but any UI update is
     * lost.
     */
    override fun removeView() {
        screen = null
        subscription?.clear()
    }

    /**
     * Scans the credentials returned for ID 2 by the initial data that
     * getSelectedMarketplaceConfigData stored in Config. The name match ignores case, so
     * "Remove_Interest_Status" also matches. If several fields match, the last one wins; if the
     * initial data is null, the field keeps its old value.
     */
    fun setInitialDataForCancelJob() {
        Config.getInstance().selectedMarketplaceInitialDataResponse?.let { initialDataResponse ->
            initialDataResponse.getCredentialsForID(2)?.forEach {
                if(it.fieldName.equals("remove_interest_status", true)) {
                    removeInterestStatus = it.fieldValue
                }
            }

        }
    }

    /**
     * The parameter shadows the constructor's context. Nothing is requested when the user is
     * logged out. The params map is sent empty. On success it rebuilds userProfile and keeps a
     * non-empty extEmployeeId in UserAuth, where applyRGSJob later reads it. On failure the stack
     * trace is printed and the earlier profile is left in place.
     */
    fun getProfileInfo(context: Context) {
        if (UserAuth.isLoggedIn(context)) {
            val params = HashMap<String, Int>()
            Server.getInstance().getProfileInfo(UserAuth.getAuthToken(context), params).enqueue(object : Callback<ProfileInfoResponse> {
                override fun onResponse(call: Call<ProfileInfoResponse>, response: Response<ProfileInfoResponse>) {
                    if (response.isSuccessful) {
                        // body()!! throws if a successful response has no body.
                        userProfile = UserProfile.createFromProfileInfoResponse(response.body()!!)
                        userProfile?.extEmployeeId?.let {
                            if (it.isNotEmpty()) {
                                UserAuth.setUserEmployeeId(context, it)
                            }
                        }
                    }
                }
                override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        }
    }

    /**
     * Eight app names go to the BH path, hiredynamics to TempWorks and staffmark to RGS; any other
     * app only sees the js_wait message. BH and RGS take an Int, and Long.toInt keeps the low 32
     * bits, so 4294967297L becomes 1.
     */
    fun getDetails(orderId: Long) {
        val config = Config.getInstance()
        when (AppConfig.getAppName(config.appId)) {
            AppName.pridestaffEdge, AppName.rphOnTheGo, AppName.coregroup, AppName.archworks,  AppName.jobPro, AppName.gospindle, AppName.gigworkx, AppName.oppengine -> getBHDetails(orderId.toInt())
            AppName.hiredynamics -> getTWJobDetails(orderId)
            AppName.staffmark -> getRGSJobDetails(orderId.toInt())
            else -> screen?.showMessage(LanguageManager.getInstance().getString(R.string.js_wait))
        }
    }

    /**
     * Fetches the external and the internal record for the same order in parallel and merges them
     * into one item for display.
     */
    private fun getTWJobDetails(orderId: Long) {
        screen?.showLoading()

        val subGetExternalJobDetails = TempWorksServer.`interface`?.getExternalJobDetails(orderId)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())

        val subGetJobDetails = TempWorksServer.`interface`?.getJobDetails(orderId)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())

        // zip emits once both sources have emitted, and the combiner { it } passes the raw
        // Array<Any> through. Index order follows the list order: 0 is the external response, 1
        // the internal one. That is why the casts below are unchecked.
        val subscription = Observable.zip(listOf(subGetExternalJobDetails, subGetJobDetails)) { it }
                .subscribe({ responses ->
                    val externalJobResponse = responses[0] as Response<ExternalJob>
                    val internalJobResponse = responses[1] as Response<ExternalJob>
                    if (externalJobResponse.isSuccessful && externalJobResponse.body() != null) {
                        if (internalJobResponse.isSuccessful && internalJobResponse.body() != null) {
                            // Only the internal record is displayed, so the pay rate is copied
                            // onto it from the external record before loadDetails.
                            internalJobResponse.body()?.setPayRate(externalJobResponse.body()?.payRate)
                            screen?.loadDetails(internalJobResponse.body() as BaseJobSearchItem)
                        } else {
                            screen?.hideLoading()
                            // The external response is checked first, so when both fail the user
                            // sees only the external error message.
                            screen?.showMessage(internalJobResponse.message())
                        }
                    } else {
                        screen?.hideLoading()
                        screen?.showMessage(externalJobResponse.message())
                    }
                }, { throwable ->
                    screen?.hideLoading()
                    // Network errors only hide the loader and print the trace. No message is
                    // shown.
                    throwable.printStackTrace()
                })

        this.subscription?.add(subscription)
    }

    /**
     * The auth token is read from DataManager under "BHToken", and the requested fields come from
     * createFieldsString.
     */
    private fun getBHDetails(jobId: Int){
        screen?.showLoading()


        val subscription = BullhornServer.getBullHornRestNetworkInterface().getJobDetails(DataManager.stringValueWithKey("BHToken"), jobId, createFieldsString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if(response.isSuccessful) {
                        // A successful response with null data shows nothing, but the loader is
                        // still hidden at the end.
                        if(response.body()?.data != null) {
                            screen?.loadDetails(response.body()?.data as BaseJobSearchItem)
                        }
                    }else{
                        screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()

                }, { throwable ->
                    screen?.hideLoading()
                    throwable.printStackTrace()
                })
        this.subscription?.add(subscription)


    }

    /**
     * Looks up one job through the search endpoint, filtering by eRecruitId with empty keywords
     * and state and a single default RGSSort. A null eRecruitId is put into the map as null.
     */
    private fun getRGSJobDetails(eRecruitId: Int?) {
        screen?.showLoading()

        val body: MutableMap<String, Any?> = hashMapOf(
                "eRecruitId" to eRecruitId,
                "keywords" to "",
                "state" to "",
                "Sort" to listOf(RGSSort())
        )


        // The brand id comes from Config for this context and is passed as the search call's third
        // argument.
        val brandId = Config.getInstance().getBrandId(context)
        val subscription = RGSServer.RGSNetworkInterface?.search(DataManager.stringValueWithKey("RGSToken"), body, brandId)?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->
                    if (response.isSuccessful) {
                        val searchResults = response.body()?.searchResults
                        // Only the first hit is shown. An empty list or an unsuccessful response
                        // both show "Job not found".
                        if (searchResults != null && searchResults.isNotEmpty()) {
                            val jobItem = searchResults[0]
                            screen?.loadDetails(jobItem as BaseJobSearchItem)
                        } else {
                            screen?.showMessage("Job not found")
                        }
                    } else {
                        screen?.showMessage("Job not found")
                    }

                    screen?.hideLoading()
                }, {
                    it.printStackTrace()
                    screen?.hideLoading()
                })
        // The whole chain is built with safe calls, so with a null RGSNetworkInterface nothing is
        // subscribed and nothing is tracked.
        subscription?.let {
            this.subscription?.add(it)
        }
    }

    /**
     * Uses the same app-name groups as getDetails. Apps outside them get the profile-validation
     * message and no request.
     */
    fun applyForJob(externalJob: BaseJobSearchItem) {
        val config: Config = Config.getInstance()
        when(AppConfig.getAppName(config.appId)) {
            AppName.pridestaffEdge, AppName.rphOnTheGo, AppName.coregroup, AppName.archworks, AppName.jobPro, AppName.gospindle, AppName.gigworkx, AppName.oppengine -> applyBHJob(externalJob)
            AppName.hiredynamics -> applyTWJob(externalJob)
            AppName.staffmark -> applyRGSJob(externalJob)
            else -> screen?.showMessage("We are validating your profile. Please try again later.")
        }
    }

    /**
     * Order of the flow: login, save the user and credentials, set up Config through
     * setConfigFromUserData, then fetch the marketplace config, which finally opens the next
     * screen. This subscription is not added to the CompositeDisposable, so it survives
     * removeView. Both failure paths hide the loader and show "Login unsuccessful".
     */
    fun submitLogin(user: String, pw: String, context: Context) {

        val requestBody: MutableMap<String, String> = hashMapOf("username" to user, "password" to pw)
        Server.getInstance().rxLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({response ->
                    if(response.isSuccessful) {
                        response.body()?.let {userData ->
                            UserAuth.saveUserResponse(context, userData)
                            UserAuth.setUserCredentialsToSave(context, user, pw)

                            FirebaseEventLogger.logUserProperty(context, "LOGGED_IN", "TRUE")
                            setConfigFromUserData(context, userData)

                            // The marketplace id is read from Config.selectedMarketplace, which
                            // setConfigFromUserData has just replaced. Moving this before that
                            // call would send the previous marketplace.
                            val config = Config.getInstance()
                            val configDataRequestBody: HashMap<String, String> = hashMapOf(
                                    "app_token" to config.apiToken,
                                    "market_place_id" to config.selectedMarketplace.id.toString()
                            )
                            getSelectedMarketplaceConfigData(configDataRequestBody, userData)
                        }
                    }else {
                        if(screen != null) {
                            screen?.hideLoading()
                            screen?.showMessage("Login unsuccessful")
                        }
                    }
                }, {
                    if(screen != null) {
                        screen?.hideLoading()
                        screen?.showMessage("Login unsuccessful")
                    }
                })
    }

    /**
     * Adds the external job id to a string set stored under "employee.id." plus the company job
     * id. For example, company id "42" and job 7 add "7" under "employee.id.42". An empty company
     * id or a null job id stores nothing, and because the value is a set, re-adding an id changes
     * nothing.
     */
    private fun storeAppliedJobId(companyJobId: String, externalJobId: Long?) {

        if (companyJobId.isNotEmpty()) {
            if (externalJobId != null) {
                val jobIdSet: MutableSet<String> = DataManager.stringSetWithKey("employee.id." + companyJobId, emptySet())
                jobIdSet.add(externalJobId.toString())

                DataManager.putStringSetWithKey("employee.id." + companyJobId, jobIdSet)
            }
        }
    }


    /**
     * Order of setup: log in with UserAuth, set the selected marketplace, initialize
     * PeopleNetServer with the user's API info, store the config info, then hand off to
     * LoginPresenter.sendRegistrationToServer.
     */
    private fun setConfigFromUserData(ctx: Context, user: UserResponse) {
        UserAuth.login(ctx, user)


        configureSelectedMarketplace(user)
        PeopleNetServer.initializePeopleNetService(user.getApiInfoList())
        DataManager.setConfigInfo(user.getConfigInfo())

        // Send the registration token to the server
        LoginPresenter.sendRegistrationToServer(null)
    }

    /**
     * The new Marketplace gets only an id and a name from the user's market_place_info. Every
     * other field keeps its default.
     */
    private fun configureSelectedMarketplace(user: UserResponse) {
        val marketplace = Marketplace()
        marketplace.market_place_id = user.market_place_info.id
        marketplace.name = user.market_place_info.name
        Config.getInstance().selectedMarketplace = marketplace
    }

    /**
     * Both requests must succeed with a body before anything is stored. The values stored in
     * Config here are what setInitialDataForCancelJob later reads.
     */
    private fun getSelectedMarketplaceConfigData(requestBody: HashMap<String, String>, user: UserResponse) {
        val subscriptionGetInitialData = Server.getInstance().rxGetInitialData(requestBody)

        val subscriptionGetInitialAttributes = Server.getInstance().rxGetInitialAttributes(requestBody)

        // subscribeOn is applied to the zipped observable, so both sources are subscribed on the
        // io scheduler. The responses array is in list order: 0 is the initial data, 1 the
        // attributes.
        Observable.zip(listOf(subscriptionGetInitialData, subscriptionGetInitialAttributes)) { it }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({responses ->
                    val initialDataResponse = responses[0] as Response<InitialDataResponse>
                    val initialAttributesResponse = responses[1] as Response<InitialAttributesResponse>
                    if (initialDataResponse.isSuccessful && initialDataResponse.body() != null) {
                        if (initialAttributesResponse.isSuccessful && initialAttributesResponse.body() != null) {
                            Config.getInstance().selectedMarketplaceInitialDataResponse = initialDataResponse.body()
                            Config.getInstance().selectedMarketplaceInitialAttributesResponse = initialAttributesResponse.body()

                            DataManager.setKeyAttribute(initialDataResponse.body()!!.keyAttribute)

                            showNextScreen(user)

                        }else {
                            // In RxJava 2, an exception thrown inside the onNext lambda is caught
                            // and passed to the error lambda below. A failed response therefore
                            // ends up logged, recorded in Crashlytics and reported as "Login
                            // unsuccessful".
                            throw Throwable(initialAttributesResponse.message())
                        }
                    } else {
                        throw Throwable(initialDataResponse.message())
                    }
                }, {
                    Log.d(TAG, it.localizedMessage ?: it.toString())
                    FirebaseCrashlytics.getInstance().recordException(it)
                    screen?.hideLoading()
                    screen?.showMessage("Login unsuccessful")
                })
    }
    /**
     * Returns the instance-id token read synchronously, which is null if none has been generated
     * yet.
     */
    fun getToken(): String? {
        return FirebaseInstanceId.getInstance().token
    }

    /**
     * Gets the token asynchronously and sends it together with the last stored push token and the
     * app id. It uses DataManager's context, not the presenter's. An unsuccessful task, a failed
     * request or an unsuccessful response changes nothing, so the stored last token advances only
     * after the server accepts the new one.
     */
    fun sendRegistrationToServer() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task: Task<InstanceIdResult> ->
            if (task.isSuccessful) {
                val token = task.result?.token
                val requestBody = PushTokenUpdate(token, UserAuth.getLastPushToken(DataManager.getContext()), Config.getInstance().appId)
                // Save registration token
                Server.getInstance().setPushNotification(UserAuth.getAuthToken(DataManager.getContext()), requestBody).enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        if (response.isSuccessful) {
                            // Update the last push token
                            UserAuth.setLastPushToken(DataManager.getContext(), task.result?.token)
                            Log.d("PushTokenUpdate", "TOKEN REFRESHED ON VELVOTIA API" )
                        }
                    }
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    }
                })
            }
        }

    }

    /**
     * Requesters get their location list under the "user_locations" key. Providers get their
     * status and whether enterprise_info is present. "provider_approved" is stored as false for
     * status 100 or 101 and true for any other status, for example 200.
     */
    private fun showNextScreen(userResponse: UserResponse) {
        if(userResponse.isRequester) {
            val locationList: List<StratusLocation> = userResponse.getLocationList()
            screen?.startRequesterMainActivity("user_locations", locationList)
        }else {
            val status = userResponse.status
            screen?.startProviderMainActivity(status, userResponse.enterprise_info != null)
            DataManager.putBoolValueWithKey("provider_approved", !(status == 101 || status == 100))
        }
    }

    /**
     * Returns true only on API 23 or higher when a sensor is present and a fingerprint is
     * enrolled, after configuring a non-cancelable dialog. The dialog gets this presenter as its
     * callback, the stored stage, and a CryptoObject that is null when cipher is null.
     */
    private fun shouldShowFingerPrintAuthDialog(): Boolean {
        if (Build.VERSION.SDK_INT >= 23 && isFingerprintAuthAvailable) {
            val fragment = FingerprintAuthenticationDialogFragment()
            fragment.setFingerprintCallback(this)
            fragment.setCryptoObject(cipher?.let { FingerprintManager.CryptoObject(it) })
            fragment.setStage(DataManager.getUserFingerPrintStage())
            fragment.setCancelable(false)

            return true
        }
        return false
    }

    private val isFingerprintAuthAvailable: Boolean
        get() = isFingerScannerAvailableAndSet

    /**
     * Also needs an attached screen. With no screen, below API 23 or without hardware it returns
     * false; otherwise it returns whether a fingerprint is enrolled.
     */
    private val isFingerScannerAvailableAndSet: Boolean
        get() {
            if (Build.VERSION.SDK_INT >= 23) {
                if (screen != null) {
                    val fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
                    if (!fingerprintManager!!.isHardwareDetected) {
                        return false
                    }
                    return fingerprintManager.hasEnrolledFingerprints()
                }
            }
            return false
        }

    private var keyStore: KeyStore? = null
    private var cipher: Cipher? = null
    private val KEY_NAME = "com.serverutre.com.fingerprint"

    /**
     * Returns false if the cipher cannot be created, if the key is missing or is not a SecretKey,
     * or on any listed keystore or key error. KeyPermanentlyInvalidatedException extends
     * InvalidKeyException, so a key invalidated by new enrollments also returns false. With a null
     * keyStore, the safe calls yield a null key and the method returns false. Note that cipher
     * keeps the new instance even when key setup fails.
     */
    fun initCipher(): Boolean {

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        } catch (e: NoSuchAlgorithmException) {
            return false
        } catch (e: NoSuchPaddingException) {
            return false
        }

        try {
            keyStore?.load(null)
            val key = keyStore?.getKey(KEY_NAME, null) as? SecretKey ?: return false
            cipher?.init(Cipher.ENCRYPT_MODE, key)
        } catch (e: KeyStoreException) {
            return false
        } catch (e: CertificateException) {
            return false
        } catch (e: UnrecoverableKeyException) {
            return false
        } catch (e: IOException) {
            return false
        } catch (e: NoSuchAlgorithmException) {
            return false
        } catch (e: InvalidKeyException) {
            return false
        }

        if (DataManager.getUserFingerPrintStage() == FingerprintAuthenticationDialogFragment.Stage.ENABLED) {
            return true
        }

        return true
    }

    /**  JOB APPLICATION **/

    private fun applyTWJob(externalJob: BaseJobSearchItem) {
        // The apply request runs only once the profile has an extEmployeeId; otherwise the run
        // block shows the validation message. A null orderId is sent as 0.
        userProfile?.extEmployeeId?.let {
            screen?.showLoading()

            val body: MutableMap<String, Any?> = hashMapOf(
                    "employeeId" to it
            )

            val subscription = TempWorksServer.`interface`?.applyForJob(externalJob.orderId ?: 0, body)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ response ->
                        if (response.isSuccessful) {
                            screen?.navigateBack()
                        } else {
                            // message() is the HTTP reason phrase, so these checks depend on the
                            // server sending the standard phrase text. The profile is checked
                            // again because getProfileInfo may have replaced userProfile while the
                            // request was in flight.
                            if (response.message() == "Conflict") {
                                screen?.showMessage("You applied to this job")
                            } else if (response.message() == "Bad Request" && userProfile?.extEmployeeId == null) {
                                screen?.showMessage("We are validating your profile. Please try again later.")
                            } else {
                                screen?.showMessage(response.message())
                            }
                        }
                        screen?.hideLoading()
                    }, {
                        it.printStackTrace()
                        screen?.hideLoading()
                    })

            subscription?.let {
                // Qualified so that it reaches the presenter's container and not the local val of
                // the same name.
                this@JobSearchDetailsPresenter.subscription?.add(it)
            }

        } ?: kotlin.run { screen?.showMessage("We are validating your profile. Please try again later.") }
    }

    /**
     * Sends the job and the candidate wrapped in BHBody, with the status text stored under
     * "BHSubmit". String.toLong throws for a non-numeric employee id while the body is being
     * built, before any request is made.
     */
    private fun applyBHJob(externalJob: BaseJobSearchItem) {
        userProfile?.extEmployeeId?.let {
            screen?.showLoading()

            val body: MutableMap<String, Any?> = hashMapOf(
                    "jobOrder" to BHBody(externalJob.orderId),
                    "candidate" to BHBody(it.toLong()),
                    "status" to DataManager.stringValueWithKey("BHSubmit")
            )

            val subscription = BullhornServer.getBullHornRestNetworkInterface().applyJob(DataManager.stringValueWithKey("BHToken"), body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response.isSuccessful) {
                            // When notes are enabled, navigating back is left to
                            // createJobOrderNote. The loader is hidden right away, even while the
                            // note request is still pending.
                            if(BullhornServer.isNoteEnabled) {
                                createJobOrderNote(externalJob.orderId, externalJob.jobTitle)
                            }else {
                                screen?.navigateBack()
                            }
                        } else {
                            screen?.showMessage(response.message())
                        }
                        screen?.hideLoading()
                    }, {
                        screen?.hideLoading()
                        it.printStackTrace()
                    })

            subscription?.let {
                this@JobSearchDetailsPresenter.subscription?.add(it)
            }
        } ?: kotlin.run { screen?.showMessage("We are validating your profile. Please try again later.") }
    }

    //Creates a note on the job order the user applied to.
    private fun createJobOrderNote(jobOrderId: Long?, jobOrderTitle: String?) {
        // Navigates back whether or not the note is saved, so a failed note never keeps the user
        // on the screen; the failure is only printed.
        val body: HashMap<String, Any?> = hashMapOf(
                "joborder_id" to jobOrderId,
                "joborder_title" to jobOrderTitle
        )

        val subscription = Server.getInstance().createJobOrderNote(UserAuth.getAuthToken(context), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    screen?.navigateBack()
                }, {
                    screen?.navigateBack()
                    it.printStackTrace()
                })

        this.subscription?.add(subscription)

    }

    /**
     * Unlike the other apply paths, this one reads the employee id from UserAuth, where
     * getProfileInfo stored it, rather than from userProfile. A missing or non-numeric id such as
     * "abc" gives null from toLongOrNull and is sent as 0. The brand code comes from the job's
     * RGSDepartment and may be null.
     */
    private fun applyRGSJob(externalJob: BaseJobSearchItem) {
        screen?.showLoading()

        val employeeId = UserAuth.getUserEmployeeId(context)
        val candidateERecruitId = employeeId.toLongOrNull()
        val body: MutableMap<String, Any?> = hashMapOf(
                "candidateERecruitId" to (candidateERecruitId ?: 0L),
                "positionERecruitId" to externalJob.orderId
        )

        val subscription = RGSServer.RGSNetworkInterface?.apply(DataManager.stringValueWithKey("RGSToken"), body, externalJob.RGSDepartment?.brandCode)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->

                    if (response.isSuccessful) {

                        // Before leaving the screen, posts a refresh event typed for the user's
                        // RGS jobs so that listeners can reload.
                        EventBus.getInstance().putRefreshDataEvent(arrayListOf(RefreshDataEvent().apply { setTypeMyRgsJobs() }))
                        screen?.navigateBack()
                    } else {
                        screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()

                }, {
                    screen?.hideLoading()
                    it.printStackTrace()
                })

        subscription?.let {
            this@JobSearchDetailsPresenter.subscription?.add(it)
        }
    }

    /**
     * Marks the submission deleted and sets the status text stored under "BHDecline". The id is
     * narrowed with toInt, which keeps only the low 32 bits.
     */
    private fun cancelBHJob(jobSubmissionId: Long) {
        screen?.showLoading()

        val body: MutableMap<String, Any?> = hashMapOf(
                "isDeleted" to true,
                "status" to DataManager.stringValueWithKey("BHDecline")
        )

        val subscription = BullhornServer.getBullHornRestNetworkInterface().cancelJob(DataManager.stringValueWithKey("BHToken"), jobSubmissionId.toInt(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        screen?.jobCanceled()
                    } else {
                        screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()
                }, {
                    screen?.hideLoading()
                    it.printStackTrace()
                })

        this.subscription?.add(subscription)

    }

    /**
     * Sends removeInterestStatus as the new candidate status, so setInitialDataForCancelJob must
     * have run first for the configured value to be used.
     */
    private fun cancelTWJob(orderId: Long, jobOrderCandidateId: Long) {
        screen?.showLoading()

        val body: MutableMap<String, Any?> = hashMapOf(
                "jobOrderCandidateStatusId" to removeInterestStatus
        )

        val subscription = TempWorksServer.`interface`?.cancelJob(orderId, jobOrderCandidateId, body)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ response ->

                    if (response.isSuccessful) {
                        screen?.jobCanceled()
                    } else {
                        screen?.showMessage(response.message())
                    }
                    screen?.hideLoading()
                }, {
                    screen?.hideLoading()
                    it.printStackTrace()
                })
        subscription?.let {
            this.subscription?.add(it)
        }
    }

    /**
     * BH apps pass orderId as the submission id and ignore jobOrderCandidateId. Any other app,
     * staffmark included, gets no request, loader or message.
     */
    fun cancelJob(orderId: Long, jobOrderCandidateId: Long) {
        val config: Config = Config.getInstance()
        when(AppConfig.getAppName(config.appId)) {
            AppName.pridestaffEdge, AppName.rphOnTheGo, AppName.coregroup, AppName.archworks, AppName.jobPro, AppName.gospindle, AppName.gigworkx, AppName.oppengine -> cancelBHJob(orderId)
            AppName.hiredynamics -> cancelTWJob(orderId, jobOrderCandidateId)
            else -> {}
        }
    }

    /**
     * Passed as the third argument of getJobDetails in getBHDetails. It is a fixed comma-separated
     * list with no spaces, so a new detail field has to be added to this string.
     */
    private fun createFieldsString(): String {
        return "id,title,publicDescription,startDate,dateEnd,dateAdded,payRate,customDate1,address,categories,isDeleted,customText1"
    }
    /**
     * All three fingerprint outcomes are empty here, so an authentication result has no effect in
     * this presenter.
     */
    override fun fingerprintAuthSuccess() {}
    override fun fingerprintAuthError() {}
    override fun canceled() {}

    /**
     * Forwards the coordinates to the screen; nothing happens while no view is attached.
     */
    fun showDirectionsWithGoogleMaps(latLng: LatLng) {
        screen?.startNavigation(latLng)
    }
}
