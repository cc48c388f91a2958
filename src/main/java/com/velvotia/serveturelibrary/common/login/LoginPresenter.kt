package com.velvotia.serveturelibrary.common.login

import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.jobsearch.presenter.LoginManager
import com.velvotia.serveturelibrary.jobsearch.screen.LoginManagerScreen
import com.velvotia.serveturelibrary.model.StratusLocation
import com.velvotia.serveturelibrary.model.response.BaseResponse
import com.velvotia.serveturelibrary.model.serverRequest.PushTokenUpdate
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.fingerprint.FingerprintAuthenticationDialogFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter of the login screen.
 */
class LoginPresenter(screen: ILoginScreen) : Presenter<ILoginScreen, Void?>(screen, null), LoginManagerScreen,
        FingerprintAuthenticationDialogFragment.FingerprintAuthenticationCallback {

    private val loginManager = LoginManager(this)

    /**
     * Fills in the remembered username, offers the fingerprint when it is enabled, and asks for
     * the permissions the app needs.
     */
    fun onScreenCreated() {
        val context = DataManager.getContext()
        val remember = UserAuth.shouldRemember(context)
        screen?.setRememberMeCheckBox(remember)
        if (remember) {
            screen?.setUsername(UserAuth.getUsernameToRemember(context))
        }
        if (isFingerprintLoginAvailable()) {
            screen?.showFingerPrintButton()
        }
        screen?.startRequestingPermissionsIfNeeded()
    }

    /**
     * The fingerprint stands in for the stored credentials, so it needs them, an enabled stage and
     * an enrolled finger.
     */
    private fun isFingerprintLoginAvailable(): Boolean {
        val context = DataManager.getContext()
        if (Build.VERSION.SDK_INT < 23) return false
        if (DataManager.getUserFingerPrintStage() != FingerprintAuthenticationDialogFragment.Stage.ENABLED) return false
        if (UserAuth.getUsernameToRemember(context).isEmpty() || UserAuth.getPasswordToRemember(context).isEmpty()) return false
        val fingerprintManager = context.getSystemService(FingerprintManager::class.java) ?: return false
        return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
    }

    /**
     * Both fields are required; the LoginManager then signs in and opens the user's home screen.
     */
    fun submitLogin(username: String, password: String, rememberMe: Boolean) {
        if (username.trim().isEmpty() || password.isEmpty()) {
            screen?.showToast(LanguageManager.getInstance().getString(R.string.login_empty_fields))
            return
        }
        val context = DataManager.getContext()
        UserAuth.setShouldRemember(context, rememberMe)
        screen?.setInputsEnabled(false)
        showLoading()
        loginManager.submitLogin(username.trim(), password, context)
    }

    fun onForgotPasswordClicked() {
        screen?.createForgotPasswordDialog()
    }

    /**
     * Support address of the marketplace (general data "support_email"), or null when there is none.
     */
    fun getSupportEmail(): String? {
        val initialData = Config.getInstance().selectedMarketplaceInitialDataResponse
                ?: Config.getInstance().defaultInitialDataResponse
        return initialData?.getGeneralName("support_email")?.data_content
    }

    // region LoginManagerScreen

    override fun showLoading() {
        screen?.showLoadingBar()
    }

    override fun hideLoading() {
        screen?.hideLoadingBar()
        screen?.setInputsEnabled(true)
    }

    override fun showMessage(message: String) {
        screen?.showAlertDialog(message)
    }

    override fun startRequesterMainActivity(parameter: String, list: List<StratusLocation>) {
        screen?.hideLoadingBar()
        screen?.startRequesterMainActivity(UserAuth.getAuthToken(DataManager.getContext()), list)
    }

    override fun startProviderMainActivity(status: Int, isStaffWorker: Boolean) {
        screen?.hideLoadingBar()
        val userResponse = UserAuth.getUserResponse(DataManager.getContext())
        screen?.startProviderMainActivity(status, userResponse?.isFirstLogin ?: false, userResponse)
    }

    // endregion

    // region FingerprintAuthenticationCallback

    override fun fingerprintAuthSuccess() {
        val context = DataManager.getContext()
        val username = UserAuth.getUsernameToRemember(context)
        val password = UserAuth.getPasswordToRemember(context)
        screen?.setUsername(username)
        screen?.setPassword(password)
        submitLogin(username, password, true)
    }

    override fun fingerprintAuthError() {
        screen?.showToast(LanguageManager.getInstance().getString(R.string.fingerprint_error))
    }

    override fun canceled() {
    }

    // endregion

    companion object {
        /**
         * Sends the push token to the API together with the previous one. A null token means the
         * current one is fetched from Firebase first. Nothing is sent while no user is logged in;
         * the login sends it later.
         */
        fun sendRegistrationToServer(token: String?) {
            if (token == null) {
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        task.result?.token?.let { uploadToken(it) }
                    }
                }
            } else {
                uploadToken(token)
            }
        }

        private fun uploadToken(token: String) {
            val context = DataManager.getContext()
            if (!UserAuth.isLoggedIn(context)) return
            val requestBody = PushTokenUpdate(token, UserAuth.getLastPushToken(context), Config.getInstance().appId)
            Server.getInstance().setPushNotification(UserAuth.getAuthToken(context), requestBody).enqueue(object : Callback<BaseResponse> {
                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    if (response.isSuccessful) {
                        // The server has the new token; it becomes the old one next time.
                        UserAuth.setLastPushToken(context, token)
                        Log.d("PushTokenUpdate", "TOKEN REFRESHED ON VELVOTIA API")
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                }
            })
        }
    }
}
