/*
 * Declares the Retrofit interface for the paycheck REST endpoints and builds its client, with each
 * call returning an RxJava Observable that Gson fills from JSON. create reads the base URL from
 * DataManager once, when it runs, but reads the auth token on every request through an
 * interceptor. Callers such as Server must call create before any endpoint is used.
 */
package paystub.com.velvotia.paystublibrary.network

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import paystub.com.velvotia.paystublibrary.network.model.DeliveryCodeResponse
import paystub.com.velvotia.paystublibrary.network.model.PayCheck
import paystub.com.velvotia.paystublibrary.network.model.PayListResponse
import paystub.com.velvotia.paystublibrary.network.model.PayrollSetup
import paystub.com.velvotia.paystublibrary.util.DataManager
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path in
     * the base URL; skip and take are fixed, so at most 256 codes come back in one call.
     */
    @GET("/DataLists/paycheckDeliveryCodes?skip=0&take=256")
    fun getPaycheckDeliveryCodes(): Observable<DeliveryCodeResponse>

    /**
     * With no leading slash, this path is appended to the base URL's path, so the base URL should
     * end with a slash.
     */
    @GET("Employees/{employeeId}/PayrollSetup")
    fun getPayrollSetup(@Path("employeeId") employeeId : Long): Observable<PayrollSetup>

    @GET("Employees/{employeeId}/paychecks")
    fun getPayCheckList(@Path("employeeId") employeeId: Long): Observable<PayListResponse>

    @GET("Employees/{employeeId}/paychecks/{payCheckId}")
    fun getPayCheckDetails(@Path("employeeId") employeeId: Long, @Path("payCheckId") payCheckId: Long): Observable<PayCheck>

    companion object Factory {

        private fun getBaseUrl(): String {
            // Throws a NullPointerException if DataManager has no base URL yet, so create fails
            // before any request is made.
            return DataManager.getInstance().baseURL!!
        }

        // Builds a new client and service on each call; nothing is cached here.
        fun create(): ApiService {
            val okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.NONE))
                    .addInterceptor({ chain ->
                        val original = chain.request()
                        // The token is read when each request is sent, not when the client is
                        // built, so a token stored later is still used; a null token throws here,
                        // inside the request chain.
                        val request = original.newBuilder()
                                .addHeader("accept", "application/json")
                                .addHeader("x-tw-token", DataManager.getInstance().authToken!!)
                                .build()
                        chain.proceed(request)
                    })
                    .build()
            // The Rx adapter lets endpoints return Observable, and the Gson converter maps
            // response bodies onto the model classes.
            val retrofit = Retrofit.Builder()
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getBaseUrl())
                    .build()
            return retrofit.create(ApiService::class.java)
        }
    }
}
