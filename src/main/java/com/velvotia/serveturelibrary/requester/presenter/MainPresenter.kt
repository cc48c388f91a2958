package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Handler

import com.google.gson.JsonObject
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.provider.SessionManager
import com.velvotia.serveturelibrary.requester.screen.IMainScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter of the requester main screen: places, notification silence status, fingerprint
 * setting, the more-menu actions and sign-out.
 */
class MainPresenter(screen: IMainScreen) : Presenter<IMainScreen, Any>(screen, null) {

    private val subscriptions = CompositeDisposable()
    private var notificationTimer: Timer? = null

    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
        notificationTimer?.cancel()
    }

    /**
     * The verify tab is for staff users, those whose login carried enterprise info.
     */
    fun containsVerifyTab(): Boolean {
        return UserAuth.isStaff(screen.context)
    }

    fun initFingerPrintSwitch() {
        if (isFingerScannerAvailableAndSet()) {
            screen?.showFingerprintAuthInMenu()
        }
    }

    /**
     * FingerprintManager exists from API 23 on. Without a sensor or an enrolled fingerprint the
     * switch is not offered.
     */
    private fun isFingerScannerAvailableAndSet(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && screen != null) {
            val fingerprintManager = screen.context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager?
                    ?: return false
            return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
        }
        return false
    }

    /**
     * Toggles between ENABLED and DISABLED. Any other stage becomes ENABLED.
     */
    fun fingerprintAuthStateChanged() {
        when (DataManager.getUserFingerPrintStage()) {
            FingerprintAuthenticationDialogFragment.Stage.ENABLED ->
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.DISABLED)
            else ->
                DataManager.putUserFingerPrintStage(FingerprintAuthenticationDialogFragment.Stage.ENABLED)
        }
    }

    fun onFilterIconClicked() {
        screen?.showSessionFilterActivity()
    }

    fun communicationsMenuItemClicked() {
        screen?.startCommunicationsActivity()
    }

    /**
     * Loads the requester's places (location_id 0 asks for all of them). Failures are only
     * printed.
     */
    fun getPlaces() {
        val body = JsonObject()
        body.addProperty("location_id", 0)
        val disposable = Server.getInstance().getPlacesRx(UserAuth.getAuthToken(screen.context), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ locationsResponse ->
                    screen?.useLocations(locationsResponse)
                }, { throwable ->
                    throwable.printStackTrace()
                })
        subscriptions.add(disposable)
    }

    /**
     * Re-checks the silence status at once and then every 10 s. The Handler brings each check
     * back to the calling (main) thread.
     */
    fun setUpdateNotificationTimer() {
        val handler = Handler()
        notificationTimer?.cancel()
        notificationTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    handler.post { updateNotificationSilenceStatus() }
                }
            }, 0, 10000L)
        }
    }

    fun updateNotificationSilenceStatus() {
        if (DataManager.isNotificationsAreDisabled()) {
            screen?.showNotificationDisabledStatus()
        } else {
            screen?.hideNotificationDisabledStatus()
        }
    }

    /**
     * Loads the requester's own profile and records it as Firebase user properties.
     */
    fun sendProfileInfoToFirebase() {
        val context = screen.context
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(context), HashMap<String, Int>())
                .enqueue(object : Callback<ProfileInfoResponse> {
                    override fun onResponse(call: Call<ProfileInfoResponse>, response: Response<ProfileInfoResponse>) {
                        if (response.isSuccessful && response.body() != null) {
                            val userProfile = UserProfile.createFromProfileInfoResponse(response.body())
                            UserAuth.saveUser(userProfile)
                            FirebaseEventLogger.logUserProperty(context, "CITY", userProfile.city)
                            FirebaseEventLogger.logUserProperty(context, "ZIP", userProfile.zipCode)
                            FirebaseEventLogger.logUserProperty(context, "STATE", userProfile.state)
                            FirebaseEventLogger.logUserProperty(context, "IS_WORKER", "FALSE")
                            FirebaseEventLogger.logUserProperty(context, "IS_STAFF", if (UserAuth.isStaff(context)) "TRUE" else "FALSE")
                        }
                    }

                    override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                        t.printStackTrace()
                    }
                })
    }

    /**
     * Local sign-out runs only once the server confirms the logout. The marketplace then goes back
     * to the default one and the login screen replaces this one.
     */
    fun signOut(context: Context) {
        Server.getInstance().logout(UserAuth.getAuthToken(context), "").enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                if (response.isSuccessful) {
                    val body = response.body() ?: return
                    if (body.isSuccess) {
                        SessionManager.getInstance().onLoggedOut()
                        UserAuth.signOut(context)
                        Config.getInstance().setSelectedMarketplace(Config.getInstance().getDefaultMarketplace())
                        Config.getInstance().setSelectedMarketplaceInitialDataResponse(null)
                        Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(null)
                        screen?.startLoginActivity()
                        screen?.close()
                    } else if (body.message != null) {
                        ViewUtil.showTempErrorDialog(context, body.message)
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }
}
