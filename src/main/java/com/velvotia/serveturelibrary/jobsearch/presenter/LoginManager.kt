/*
 * Logs a user in, stores the session, then loads the selected marketplace's initial data and
 * attributes before sending the screen to a role-specific start activity. submitLogin posts the
 * credentials. On a successful body it saves the user and sets marketplace, service and config
 * state, then calls getSelectedMarketplaceConfigData, whose two requests are zipped so both must
 * finish. The Config and DataManager singletons carry the state between steps, so the marketplace
 * must be stored before its ID is read for the second request. Failures hide loading and show a
 * message on the screen, which may be null.
 */
package com.velvotia.serveturelibrary.jobsearch.presenter

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonParser
import com.velvotia.serveturelibrary.common.login.LoginPresenter
import com.velvotia.serveturelibrary.jobsearch.screen.LoginManagerScreen
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.server.PeopleNetServer
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.FirebaseEventLogger
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * The screen may be null. Every UI call goes through a safe call and is skipped in that case.
 */
class LoginManager(val screen: LoginManagerScreen?) {

    /**
     * Tag used by Log.d when the marketplace data fails to load.
     */
    val TAG: String = LoginManager::class.java.getSimpleName()

    fun submitLogin(user: String, pw: String, context: Context){//attempts to log in, if successful, loads basic data

        val params: HashMap<String, String> = hashMapOf<String, String>(Pair("username", user), Pair("password", pw))

        val userObservable = Server.getInstance().rxLogin(params)

        userObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer{ response: Response<UserResponse> ->
                    if (response.isSuccessful) {
                      val userResponse = response.body()
                        // A successful status with no body ends the flow here without any screen
                        // update.
                        if (userResponse != null) {
                            UserAuth.saveUserResponse(context, userResponse)
                            UserAuth.setUserCredentialsToSave(context, user, pw)
                            FirebaseEventLogger.logUserProperty(context, "LOGGED_IN", "TRUE")
                            // Must run before the params below, because it stores the selected
                            // marketplace whose ID they read.
                            setConfigFromUserData(context, userResponse)// set the user data from the response
                            //get the marketplace data (attributes & initial data)
                            val params: HashMap<String, String> = hashMapOf(Pair("app_token", Config.getInstance().getApiToken()), Pair("market_place_id", Config.getInstance().getSelectedMarketplace().getID().toString()))
                            getSelectedMarketplaceConfigData(params, userResponse)
                        }
                    }
                    else{
                        // An unsuccessful HTTP status shows the API's message when its error body
                        // has one; a thrown error shows the general message.
                        if(screen != null){
                            screen?.hideLoading()
                            screen?.showMessage(errorMessage(response) ?: "Login unsuccessful")
                        }
                    }

                }, Consumer<Throwable> { e ->
                    if(screen != null){
                        screen?.hideLoading()
                        screen?.showMessage("Login unsuccessful")
                    }

                })

    }

    /**
     * Parses the error body as JSON and returns its message field. For example, {"message":"Bad
     * password"} gives Bad password. A missing or non-JSON body, a non-object value or a failed
     * read is caught and yields null, so the caller falls back to its default text.
     */
    private fun errorMessage(response: Response<*>): String? {
        return try {
            JsonParser.parseString(response.errorBody()?.string()).asJsonObject.get("message")?.asString
        } catch (e: Exception) {
            null
        }
    }

    private fun setConfigFromUserData(ctx: Context, userResponse: UserResponse){
        UserAuth.login(ctx, userResponse)
        // Storing the marketplace here is what makes getSelectedMarketplace in submitLogin return
        // this user's marketplace.
        configureSelectedMarketplace(userResponse)
        PeopleNetServer.initializePeopleNetService(userResponse.getApiInfoList())
        DataManager.setConfigInfo(userResponse.getConfigInfo())
        LoginPresenter.sendRegistrationToServer(null)

    }

    private fun configureSelectedMarketplace(userResponse: UserResponse){
        // set up the selected marketplace
        var marketplace : Marketplace = Marketplace()
        // Only the ID and name are copied into a new Marketplace, and that object replaces the
        // selected one in Config.
        marketplace.market_place_id = userResponse.market_place_info.getID()
        marketplace.name = userResponse.market_place_info.getName()
        Config.getInstance().setSelectedMarketplace(marketplace)

    }

    private fun getSelectedMarketplaceConfigData(requestBody: HashMap<String, String>, userResponse: UserResponse?) {

        val list = ArrayList<Observable<*>>()
        val server = Server.getInstance()
        // Both requests share the same body map, and the cast only widens its value type for
        // rxGetInitialData.
        list.add(server.rxGetInitialData(requestBody as HashMap<String, Any>))
        list.add(server.rxGetInitialAttributes(requestBody))
        // zip emits once, after both observables have emitted, with values in list order. Index 0
        // is therefore initial data and index 1 is attributes. An error from either request goes
        // straight to the error consumer.
        Observable.zip(list) { args -> args }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: Array<Any> ->
                    val initialDataResponse: Response<InitialDataResponse> = response[0] as Response<InitialDataResponse>
                    val attributesResponse: Response<InitialAttributesResponse> = response[1] as Response<InitialAttributesResponse>
                    // No config is written unless both responses are successful and have bodies.
                    // Otherwise the throw inside the success lambda is routed by RxJava to the
                    // error consumer below.
                    if (initialDataResponse.isSuccessful && initialDataResponse.body() != null) {

                        if (attributesResponse.isSuccessful && attributesResponse.body() != null) {
                            // set up the config for the selected marketplace
                            Config.getInstance().setSelectedMarketplaceInitialDataResponse(initialDataResponse.body())
                            Config.getInstance().setSelectedMarketplaceInitialAttributesResponse(attributesResponse.body())
                            // The !! relies on the non-null body check made above.
                            DataManager.setKeyAttribute(initialDataResponse.body()!!.getKeyAttribute())

                            if (userResponse != null){ // userResponse can be null
                                showNextScreen(userResponse) // show the default start screen
                            }

                        } else {
                            //error loading the attribute data
                            throw Throwable(attributesResponse.message())
                        }

                    } else {
                        // error loading the initial data
                        throw Throwable(initialDataResponse.message())
                    }

                }, { e ->
                    screen?.hideLoading()
                    screen?.showMessage("Login unsuccessful")
                    // localizedMessage can be null, so toString is the fallback.
                    Log.d(TAG, e.localizedMessage ?: e.toString())
                    // Failures are shown on the screen, logged and reported to Crashlytics.
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(e)
                })
    }

    private fun showNextScreen(userResponse: UserResponse) {

        // decide which screen type to show by user role type
        if (userResponse.isRequester()) {
            // Requesters receive their location list under the user_locations key.
            screen?.startRequesterMainActivity("user_locations", userResponse.getLocationList())
        } else {
            val status = userResponse.getStatus()
            // The second argument is true whenever enterprise info is present.
            screen?.startProviderMainActivity(status, userResponse.enterprise_info != null)
            // Stored as true unless the status is 100 or 101. For example, status 102 stores true
            // and 101 stores false.
            DataManager.putBoolValueWithKey("provider_approved", (status != 101 && status != 100))
        }
    }
}
