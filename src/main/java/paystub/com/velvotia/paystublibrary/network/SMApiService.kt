/*
 * Declares the Retrofit service for the pay-and-hours endpoint and builds its client. Every
 * request carries the stored auth token in an Authorization header. The base URL is taken from
 * StandInHost.url, called with DataManager's base URL and "sm". A missing token or base URL does
 * not throw here; a fallback value is sent instead.
 */
package paystub.com.velvotia.paystublibrary.network

import com.velvotia.serveturelibrary.server.StandInHost
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import paystub.com.velvotia.paystublibrary.network.model.sm.SMPayAndHours
import paystub.com.velvotia.paystublibrary.network.model.sm.SMPayAndHoursParams
import paystub.com.velvotia.paystublibrary.util.DataManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface SMApiService {

    /**
     * Sends the params as a JSON request body through the Gson converter.
     */
    @POST("Api/WorkN/User/PayAndHours")
    fun getSMPayAnyHours(@Body params: SMPayAndHoursParams): Observable<SMPayAndHours>

    companion object {

        private const val AUTHORIZATION_HEADER = "Authorization"

        fun create(): SMApiService {
            val okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.NONE))
                    .addInterceptor({ chain ->
                        val original = chain.request()
                        // Unlike ApiService, a null token does not throw; the header is still
                        // added, with the fallback value.
                        val request = original.newBuilder()
                                .addHeader(AUTHORIZATION_HEADER, DataManager.getInstance().authToken ?: "")
                                .build()
                        chain.proceed(request)
                    })
                    .build()

            // The base URL is computed once, when create runs, so a later change in DataManager is
            // not seen by this service instance.
            val retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(StandInHost.url(DataManager.getInstance().baseURL ?: "", "sm"))
                    .build()

            return retrofit.create(SMApiService::class.java)
        }

    }
}
