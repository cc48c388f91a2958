/*
 * Runs the step after a user signs in. loginUser stores the session through UserAuth and requests
 * the profile that fills the screen. When the caller passes true, it also loads the marketplace's
 * initial data and attributes together before telling the screen to open the provider activity.
 * Results are observed on the main thread, and failures end in an error dialog or in an alert that
 * closes the screen. disableUser is a separate request that reports back through
 * screen.disabled(). The context field is set only by loginUser, so error dialogs shown before
 * that receive a null context.
 */
package com.velvotia.serveturelibrary.provider.presenter

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.UserProfile
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import com.velvotia.serveturelibrary.util.ViewUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserValidationPresenter(screen: UserValidationScreen?) : Presenter<UserValidationScreen, Void>(screen, null) {

    private var userResponseGlobal: UserResponse? = null
    private var context: Context? = null

    /**
     * UserAuth.login must run before getUserProfile, which reads the token back through
     * UserAuth.getAuthToken. The profile request and the marketplace requests then run at the same
     * time, so loadData and showProviderActivity may reach the screen in either order. Passing
     * false skips only the marketplace step; the session and profile still load.
     */
    fun loginUser(ctx: Context?, userResponse: UserResponse, isSuccessFul: Boolean) {
        context = ctx
        userResponseGlobal = userResponse
        UserAuth.login(ctx, userResponse)
        val marketplaceName = userResponse.market_place_info.name
        getUserProfile(marketplaceName)
        if(isSuccessFul) {
            val params = HashMap<String, String>()
            params["app_token"] = Config.getInstance().apiToken
            // The id comes from Config's default marketplace, not from userResponse, and is turned
            // into a string because params holds only strings, e.g. id 7 is sent as "7".
            params["market_place_id"] =
                Config.getInstance().defaultMarketplace.id.toString() + ""
            getSelectedMarketplaceConfigData(params, userResponse)
        }
    }

    private fun getSelectedMarketplaceConfigData(
        params: HashMap<String, String>,
        userLoginResponse: UserResponse
    ) {
        // zip waits until each request has emitted once and then hands over both results as an
        // array in list order, so index 0 is the initial data and index 1 the attributes.
        val zipList: MutableList<Observable<out Any?>> = ArrayList()
        zipList.add(Server.getInstance().rxGetInitialData(params))
        zipList.add(Server.getInstance().rxGetInitialAttributes(params))
        Observable.zip(
            zipList
        ) { results -> results }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
                val initialData = t[0] as Response<InitialDataResponse>
                val initialAttributes = t[1] as Response<InitialAttributesResponse>
                // A throw inside the success consumer is passed by RxJava to the error consumer
                // below. So an HTTP failure or an empty body ends in the same alert as a network
                // failure, and Config is left untouched because both checks run before either
                // setter.
                if (!initialData.isSuccessful || initialData.body() == null) {
                    throw Throwable(initialData.message())
                }
                if (!initialAttributes.isSuccessful || initialAttributes.body() == null) {
                    throw Throwable(initialAttributes.message())
                }
                Config.getInstance().setSelectedMarketplaceInitialDataResponse(initialData.body())
                Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(initialAttributes.body())

                // Only for users who are not requesters: status 100 or 101 stores false under
                // provider_approved, and any other status, say 200, stores true.
                if (!userLoginResponse.isRequester) {
                    val currentStatus = userLoginResponse.status
                    DataManager.putBoolValueWithKey("provider_approved", currentStatus != 101 && currentStatus != 100)
                }

                screen?.showProviderActivity()

            }) { throwable ->
                FirebaseCrashlytics.getInstance().recordException(throwable)
                // The OK action closes the screen, so the flow does not go on without the
                // marketplace data.
                screen?.showAlertDialog(
                    LanguageManager.getInstance().getString(R.string.alert_popup_warning_title),
                    LanguageManager.getInstance().getString(R.string.alert_popup_app_init_failed),
                    LanguageManager.getInstance().getString(R.string.general_ok),
                    null,
                    { screen?.close() }, null
                )
            }
    }

    fun startLoginActivity() {
        screen?.startLoginActivity()
    }

    /**
     * The params map is sent empty. A response that is not successful is ignored without a dialog;
     * only a transport failure shows one.
     */
    private fun getUserProfile(marketplaceName: String) {
        val params: HashMap<String, Int> = HashMap()

        // The token is read with the screen's context, not the context field, so screen must be
        // non-null when this runs.
        Server.getInstance().getProfileInfo(UserAuth.getAuthToken(screen!!.context), params).enqueue(object: Callback<ProfileInfoResponse> {
            override fun onFailure(call: Call<ProfileInfoResponse>, t: Throwable) {
                ViewUtil.showTempErrorDialog(context, t.message)
            }

            override fun onResponse(
                call: Call<ProfileInfoResponse>,
                response: Response<ProfileInfoResponse>
            ) {
                if(response.isSuccessful) {
                    val userProfile = UserProfile.createFromProfileInfoResponse(response.body())
                    screen!!.loadData(userProfile, marketplaceName)
                }
            }
        })
    }

    /**
     * An error reaches both doOnError, which shows a dialog, and the subscribe error handler,
     * which records it in Crashlytics. A failed response with a null message shows nothing at all.
     */
    fun disableUser(userId: Int, token: String?) {
        val params = HashMap<String, Int>()
        params["user_id"] = userId
        Server.getInstance().disableUser(token, params)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { throwable ->
                ViewUtil.showTempErrorDialog(context, throwable.message)
            }
            .subscribe({ response ->
                if (response.isSuccess) {
                    screen!!.disabled()
                } else if (response.message != null) {
                    ViewUtil.showTempErrorDialog(context, response.message)
                }
            }) { throwable ->
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
    }

}
