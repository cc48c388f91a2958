package com.velvotia.serveturelibrary.common.splash

import android.content.Intent
import android.net.Uri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.jobsearch.server.ServerInitializer
import com.velvotia.serveturelibrary.model.Word
import com.velvotia.serveturelibrary.model.response.InitialAttributesResponse
import com.velvotia.serveturelibrary.model.response.InitialDataResponse
import com.velvotia.serveturelibrary.model.response.Marketplace
import com.velvotia.serveturelibrary.model.response.UserResponse
import com.velvotia.serveturelibrary.server.PeopleNetServer
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.Config
import com.velvotia.serveturelibrary.util.Constants
import com.velvotia.serveturelibrary.util.DataManager
import com.velvotia.serveturelibrary.util.DeepLinkHandler
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.serveturelibrary.util.UserAuth
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response
import java.util.Locale

/**
 * Start of the app: sets the configuration, reads the deep link that opened the app, loads the
 * default (and, for a signed-in user, the selected) marketplace data and the POEditor dictionary,
 * sets up the job-search back ends, then opens the first screen. A failed load is reported to
 * Crashlytics and the app still moves on.
 */
class SplashPresenter(screen: ISplashScreen?) : Presenter<ISplashScreen, Void?>(screen, null) {

    private val disposables = CompositeDisposable()

    override fun detachScreen() {
        super.detachScreen()
        disposables.clear()
    }

    fun start(defaultMarketplaceId: Int, appId: Int, appName: String, appVersion: String) {
        val screen = screen ?: return
        val context = DataManager.getContext()
        // The stored test-mode flag picks the server before the first request.
        if (UserAuth.isTestMode(context)) {
            Server.setTestMode(true)
        }
        val defaultMarketplace = Marketplace(defaultMarketplaceId)
        defaultMarketplace.id = defaultMarketplaceId
        Config.getInstance().initConfig(screen.token, defaultMarketplace, appId, appName, appVersion)

        val userResponse = if (UserAuth.isLoggedIn(context)) UserAuth.getUserResponse(context) else null
        if (userResponse != null) {
            restoreSession(userResponse)
        } else {
            Config.getInstance().selectedMarketplace = defaultMarketplace
        }

        DeepLinkHandler.getInstance().receiveDeepLink(screen.intent, object : DeepLinkHandler.OnComplete {
            override fun onLinkHandled(target: Intent) {
                loadData(userResponse)
            }

            override fun onHasNoLink() {
                loadData(userResponse)
            }
        })
    }

    /**
     * What the login stores in memory only: the user's marketplace, PeopleNet and the config info.
     */
    private fun restoreSession(userResponse: UserResponse) {
        val marketplace = Marketplace()
        marketplace.market_place_id = userResponse.market_place_info.getID()
        marketplace.name = userResponse.market_place_info.name
        Config.getInstance().selectedMarketplace = marketplace
        PeopleNetServer.initializePeopleNetService(userResponse.apiInfoList)
        DataManager.setConfigInfo(userResponse.configInfo)
    }

    private fun loadData(userResponse: UserResponse?) {
        val loads = mutableListOf<Observable<*>>(loadDefaultMarketplaceData(), loadDictionary())
        if (userResponse != null) {
            loads.add(loadSelectedMarketplaceData())
        }
        val disposable = Observable.zip(loads) { it }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ initJobSearch(userResponse) }, { initJobSearch(userResponse) })
        disposables.add(disposable)
    }

    private fun marketplaceParams(marketplaceId: Int): HashMap<String, String> {
        return hashMapOf("app_token" to Config.getInstance().apiToken, "market_place_id" to marketplaceId.toString())
    }

    /**
     * Emits true once both default responses are in Config, false when a request failed.
     */
    private fun loadDefaultMarketplaceData(): Observable<Boolean> {
        val params = marketplaceParams(Config.getInstance().defaultMarketplace.getID())
        val server = Server.getInstance()
        return Observable.zip(server.rxGetInitialData(params), server.rxGetInitialAttributes(params),
                { data: Response<InitialDataResponse>, attributes: Response<InitialAttributesResponse> ->
                    if (!data.isSuccessful || data.body() == null) throw Throwable(data.message())
                    if (!attributes.isSuccessful || attributes.body() == null) throw Throwable(attributes.message())
                    Config.getInstance().defaultInitialDataResponse = data.body()
                    Config.getInstance().defaultInitialAttributesResponse = attributes.body()
                    true
                })
                .onErrorReturn { reportError(it) }
    }

    private fun loadSelectedMarketplaceData(): Observable<Boolean> {
        val params = marketplaceParams(Config.getInstance().selectedMarketplace.getID())
        val server = Server.getInstance()
        return Observable.zip(server.rxGetInitialData(params), server.rxGetInitialAttributes(params),
                { data: Response<InitialDataResponse>, attributes: Response<InitialAttributesResponse> ->
                    if (!data.isSuccessful || data.body() == null) throw Throwable(data.message())
                    if (!attributes.isSuccessful || attributes.body() == null) throw Throwable(attributes.message())
                    Config.getInstance().selectedMarketplaceInitialDataResponse = data.body()
                    Config.getInstance().selectedMarketplaceInitialAttributesResponse = attributes.body()
                    DataManager.setKeyAttribute(data.body()!!.keyAttribute)
                    true
                })
                .onErrorReturn { reportError(it) }
    }

    /**
     * POEditor answers the export with the address of a JSON file of {term, definition} entries.
     */
    private fun loadDictionary(): Observable<Boolean> {
        return Server.getPoeditorInstance()
                .export(Constants.POEDITOR_API_TOKEN, Constants.POEDITOR_PROJECT_ID, Locale.getDefault().language, "json")
                .map { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null || !body.isSuccess || body.result == null) {
                        throw Throwable(body?.message ?: response.message())
                    }
                    val request = Request.Builder().url(body.result.url).build()
                    OkHttpClient().newCall(request).execute().use { file ->
                        if (!file.isSuccessful) throw Throwable(file.message())
                        LanguageManager.getInstance().setDictionary(Gson().fromJson(file.body()!!.charStream(), Array<Word>::class.java))
                    }
                    true
                }
                .onErrorReturn { reportError(it) }
    }

    private fun reportError(throwable: Throwable): Boolean {
        FirebaseCrashlytics.getInstance().recordException(throwable)
        return false
    }

    private fun initJobSearch(userResponse: UserResponse?) {
        val apis = userResponse?.apiInfoList ?: Config.getInstance().defaultInitialDataResponse?.apiInfoList
        if (apis != null) {
            ServerInitializer.initializeJobSearchServers(apis)
        }
        val disposable = ServerInitializer.authenticateJobSearchServers(apis)
                .subscribe({ route() }, {
                    reportError(it)
                    route()
                })
        disposables.add(disposable)
    }

    /**
     * A restart carries the screen to reopen under "restartApp". Otherwise a signed-out user gets
     * the login select screen, a requester the requester home and a provider the provider home,
     * or the identity check first when a deep link names a user.
     */
    private fun route() {
        val screen = screen ?: return
        val context = DataManager.getContext()
        val restartIntent = screen.intent.getParcelableExtra<Intent>("restartApp")
        val restartTarget = restartIntent?.resolveActivityInfo(screen.context.packageManager, 0)
        if (restartIntent != null && restartTarget != null
                && restartTarget.packageName == screen.context.packageName && restartTarget.exported) {
            restartIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
            screen.context.startActivity(restartIntent)
            screen.close()
            return
        }
        if (!UserAuth.isLoggedIn(context)) {
            screen.startLoginActivity()
            screen.close()
            return
        }
        val userResponse = UserAuth.getUserResponse(context)
        if (UserAuth.isRequester(context)) {
            screen.startRequesterMainActivity(UserAuth.getAuthToken(context), userResponse?.locationList ?: emptyList())
            return
        }
        val target = DeepLinkHandler.getInstance().target
        if (target != null && target.hasExtra("userId") && userResponse != null && !UserAuth.isValid(context)) {
            val requestId = target.getStringExtra("deepLink")?.let { Uri.parse(it).getQueryParameter("request_id") }
            screen.startUserValidationActivity(target.getIntExtra("userId", 0), requestId, 0, userResponse)
        } else {
            screen.startProviderMainActivity(userResponse?.status ?: 0, UserAuth.isStaff(context))
        }
    }
}
