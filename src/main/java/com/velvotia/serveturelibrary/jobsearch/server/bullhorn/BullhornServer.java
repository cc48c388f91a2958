/*
 * Holds the Bullhorn connection settings in static fields and hands out three lazily built
 * Retrofit interfaces, for the auth, login and REST endpoints. initializeBullhornService fills the
 * credentials and the auth and login base URLs from the ApiInfo entry with id 4, so it has to run
 * before the first call to getBullHornAuthNetworkInterface or getBullHornLoginNetworkInterface.
 * The REST interface takes its base URL from DataManager instead. Each interface is built once and
 * cached, so a base URL changed later never reaches an interface that already exists. All three
 * share the same client setup: lenient snake_case Gson, 60-second timeouts, and redirects that are
 * not followed but are logged.
 */
package com.velvotia.serveturelibrary.jobsearch.server.bullhorn;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.model.Credential;
import com.velvotia.serveturelibrary.server.StandInHost;
import com.velvotia.serveturelibrary.util.DataManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BullhornServer {

    private static final String APIUsernameKey = "APIUsername";
    private static final String APIPasswordKey = "APIPassword";
    private static final String ClientIDKey = "ClientID";
    private static final String ClientSecretKey = "ClientSecret";
    private static final String BHRestURLKey = "BHRestURL";
    private static final String BHAuthURLKey = "BHAuthURL";
    private static final String EntitySubscriptionIdKey = "EntitySubscriptionId";
    private static final String BHAPIUserExternalIDKey = "BHAPIUserExternalID";

    public static String APIUsername;
    public static String APIPassword;
    public static String ClientID;
    public static String ClientSecret;
    public static String BHAuthURL;
    /**
     * Loaded from DataManager under "BHRestUrl" when the class initialises, and loaded again on
     * every getBullHornRestNetworkInterface call.
     */
    public static String BHSearchRestURL;
    private static String BHRestURL;
    private static String EntitySubscriptionId;
    private static String BHAPIUserExternalID;
    /**
     * Set from the id-4 ApiInfo's job order note flag, and stays false until
     * initializeBullhornService finds that entry.
     */
    public static boolean isNoteEnabled = false;

    private static BullHornLoginNetworkInterface bullHornLoginNetworkInterface;
    private static BullHornRestNetworkInterface bullHornRestNetworkInterface;
    private static BullHornAuthNetworkInterface bullHornAuthNetworkInterface;

    static {
        BHSearchRestURL = DataManager.stringValueWithKey("BHRestUrl");
    }

    // Get the BullHorn auth API interface
    public static BullHornAuthNetworkInterface getBullHornAuthNetworkInterface() {
        // Built only on the first call; later calls return the cached instance even if BHAuthURL
        // has changed since.
        if (bullHornAuthNetworkInterface == null) {
            // Snake_case naming maps a Java field named fieldName to the JSON key field_name, and
            // lenient mode accepts slightly malformed JSON.
            Gson gson =
                    new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setLenient().create();

            // At level NONE the logging interceptor writes nothing. With redirects off, a 3xx
            // reply reaches the caller as the response itself, and the shared interceptor logs its
            // Location header.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.NONE))
                    .followRedirects(false)
                    .addInterceptor(interceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS).build();

            // Retrofit rejects a null base URL, so initializeBullhornService must have set
            // BHAuthURL before this first build.
            Retrofit retrofit = new Retrofit.Builder().client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson)).baseUrl(BHAuthURL).build();

            bullHornAuthNetworkInterface = retrofit.create(BullHornAuthNetworkInterface.class);
        }

        return bullHornAuthNetworkInterface;
    }

    // Get the BullHorn login API interface
    public static BullHornLoginNetworkInterface getBullHornLoginNetworkInterface() {
        // Uses the same build-once caching as the auth interface, but against BHRestURL, which
        // initializeBullhornService also sets.
        if (bullHornLoginNetworkInterface == null) {
            Gson gson =
                    new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setLenient().create();

            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.NONE))
                    .followRedirects(false)
                    .addInterceptor(interceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS).build();

            Retrofit retrofit = new Retrofit.Builder().client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(BHRestURL).build();

            bullHornLoginNetworkInterface = retrofit.create(BullHornLoginNetworkInterface.class);
        }

        return bullHornLoginNetworkInterface;
    }

    public static BullHornRestNetworkInterface getBullHornRestNetworkInterface() {
        // Refreshes BHSearchRestURL on every call, but the value only becomes the base URL when
        // the interface is first built below.
        BHSearchRestURL = DataManager.stringValueWithKey("BHRestUrl");

        if (bullHornRestNetworkInterface == null) {
            Gson gson =
                    new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setLenient().create();

            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.NONE))
                    .followRedirects(false)
                    .addInterceptor(interceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS).build();

            Retrofit retrofit = new Retrofit.Builder().client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(StandInHost.url(BHSearchRestURL, "bullhorn")).build();

            bullHornRestNetworkInterface = retrofit.create(BullHornRestNetworkInterface.class);
        }

        return bullHornRestNetworkInterface;
    }

    /**
     * Static initialisers run in textual order, so this field is assigned after the static block
     * above. It is still set before any other class can call a getter.
     */
    private static Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Passes the request on and returns the response unchanged; its only effect is the log
            // line, which reads "tonull" when the response has no Location header.
            Response response = chain.proceed(chain.request());


            Log.d("REDIRECT", "to" + response.header("Location"));
            return response;
        }
    };

    public static void initializeBullhornService(List<ApiInfo> apiInfoList) {
        // A null list leaves every setting as it was.
        if (apiInfoList != null) {

            for (ApiInfo apiInfo : apiInfoList) {

                // Only entries with API id 4 are read, and if several match, the later entry's
                // values overwrite the earlier ones.
                if (apiInfo.getApiId() == 4) {

                    isNoteEnabled = apiInfo.isJobOrderNote();

                    List<Credential> apiCreds = apiInfo.getCredentials();
                    // Field names missing from the switch are ignored, and a setting whose
                    // credential is absent keeps any earlier value.
                    for (Credential credential : apiCreds) {
                        switch (credential.getFieldName()) {
                            case "APIUsername":
                                APIUsername = credential.getFieldValue();
                                break;
                            case "APIPassword":
                                APIPassword = credential.getFieldValue();
                                break;
                            case "ClientID":
                                ClientID = credential.getFieldValue();
                                break;
                            case "ClientSecret":
                                ClientSecret = credential.getFieldValue();
                                break;
                            case "BHRestURL":
                                BHRestURL = StandInHost.url("https://" + credential.getFieldValue() + "/rest-services/", "bullhorn");
                                break;
                            case "BHAuthURL":
                                // Built the same way with the /oauth/ path, and used as the base
                                // URL for the auth interface.
                                BHAuthURL = StandInHost.url("https://" + credential.getFieldValue() + "/oauth/", "bullhorn");
                                break;
                            case "EntitySubscriptionId":
                                EntitySubscriptionId = credential.getFieldValue();
                                break;
                            case "BHAPIUserExternalID":
                                BHAPIUserExternalID = credential.getFieldValue();
                                break;
                        }
                    }

                    // The submitted and declined mappings are saved through DataManager under
                    // BHSubmit and BHDecline, not kept in fields.
                    if (apiInfo.getJobSubmissionMapping() != null) {
                        DataManager.putStringValueWithKey("BHSubmit", apiInfo.getJobSubmissionMapping().getSubmitted());
                        DataManager.putStringValueWithKey("BHDecline", apiInfo.getJobSubmissionMapping().getDeclined());
                    }

                }
            }
        }
    }
}
