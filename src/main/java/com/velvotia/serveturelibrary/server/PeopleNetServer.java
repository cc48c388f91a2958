package com.velvotia.serveturelibrary.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velvotia.serveturelibrary.model.ApiInfo;
import com.velvotia.serveturelibrary.model.Credential;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.DeviceInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Represents the main point of integration with the Peoplenet service API.
 */
public class PeopleNetServer {
  private static String PEOPLENET_BASE_URL;
  private static boolean serviceEnabled;
  private static PeopleNetInterface peopleNetInterface;
  private static String mPeopleNetReferrer;


  /**
   * Built once on first call and reused, so the base URL and referrer it captures stay fixed until
   * clearServerInstance is called. initializePeopleNetService must run first, or the base URL is
   * still null when Retrofit builds.
   */
  public static PeopleNetInterface getPeopleNetInterface() {
    if (peopleNetInterface == null) {
      Gson serverGson = new GsonBuilder()
          .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
          .create();

      OkHttpClient okHttpClient = new OkHttpClient.Builder()
          .addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
              // These values are read on every request rather than once when the client is built,
              // so a new auth code or locale takes effect without rebuilding.
              String hardwareId = DeviceInfo.getUniqueID();
              String deviceDescription = DeviceInfo.getDeviceDescription();
              String authCode = DataManager.stringValueWithKey("authcode");
              String language = Locale.getDefault().getLanguage();

              Request.Builder requestBuilder = chain.request().newBuilder()
                  .addHeader("X-PNET-HardwareID", hardwareId)
                  .addHeader("X-PNET-DeviceDesc", deviceDescription)
                  .addHeader("X-PNET-AuthCode", authCode)
                  .addHeader("X-PNET-Lang", language);
              if (mPeopleNetReferrer != null) {
                requestBuilder.addHeader("X-PNET-Referrer", mPeopleNetReferrer);
              }
              Request request = requestBuilder.build();

              return chain.proceed(request);
            }
          })
          .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
          .build();

      peopleNetInterface = new Retrofit.Builder()
          .baseUrl(PEOPLENET_BASE_URL)
          .addConverterFactory(GsonConverterFactory.create(serverGson))
          .client(okHttpClient)
          .build()
          .create(PeopleNetInterface.class);
    }
    return peopleNetInterface;
  }

  public static boolean isServiceEnabled() {
    return serviceEnabled;
  }

  public static void setServiceEnabled(boolean pServiceEnabled) {
    serviceEnabled = pServiceEnabled;
  }

  /**
   * Initializes the Peoplenet service belonging to this API
   *
   * @param pServices A list of services belonging to this API
   */
  public static void initializePeopleNetService(List<ApiInfo> pServices) {
    // Disable the PeopleNet service until it is enabled on the server.
    setServiceEnabled(false);

    // If the service list is null, simply leave the service disabled
    if (pServices == null) {
      return;
    }

    // For each service...
    for (ApiInfo service : pServices) {
      // If it is a Peoplenet service and it is enabled...
      if (service.getName().equalsIgnoreCase("peoplenet") && service.isEnabled()) {
        // Enable the service
        setServiceEnabled(true);

        // For each credential
        for (Credential credential : service.getCredentials()) {
          // Field names match case-sensitively and unknown names are skipped. If several enabled
          // peoplenet entries exist, values from later entries overwrite earlier ones.
          switch (credential.getFieldName()) {
            case "PunchURL":
              // Retrofit rejects a base URL that does not end in "/", so the slash is appended: a
              // value of "x" becomes "x/".
              PEOPLENET_BASE_URL = StandInHost.url(credential.getFieldValue() + "/", "peoplenet");
              break;
            case "X-PNET-Referrer":
              mPeopleNetReferrer = credential.getFieldValue();
              break;
          }
        }
      }
    }
  }

  /**
   * Sets the server instance to null so that it can be re-initialized next time it is requested.
   */
  public static void clearServerInstance() {
    // The next getPeopleNetInterface call builds a new client and reads the current base URL and
    // referrer again.
    peopleNetInterface = null;
  }
}
