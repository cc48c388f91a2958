package com.velvotia.serveturelibrary.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.response.GeneralData;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Main access point for the Employee Portal API library. Contains methods to access all various
 * services that the library provides.
 *
 */
public class Server {
  /**
   * Not final because setTestMode swaps it. It is read only when getInstance builds a new
   * ServerInterface.
   */
  private static String SERVER_BASE = "https://prod1.api-host.example/api/";
  private static String POEDITOR_SERVER_BASE = "https://api.poeditor.com/";
  public static String RESOURCE_BASE = StandInHost.url("https://prod1.api-host.example", "");

  public static Gson serverGsonVelvotia;
  private static Gson serverGsonPOEditor;
  private static Gson serverGsonEmployeePortal;

  private static ServerInterface serverInstance;
  private static PoEditorInterface poEditorInterface;
  private static EmployeePortalInterface employeePortalInterface;

  private static OkHttpClient okHttpClient;


  /**
   * Switches between the test server and the live server
   *
   * @param testModeEnabled True to use the test server, false to use the live server
   */
  public static void setTestMode(boolean testModeEnabled) {
    // Cleared so the next getInstance rebuilds against the new base. RESOURCE_BASE is read
    // directly, so it switches at once. The POEditor and Employee Portal instances are left
    // unchanged.
    serverInstance = null;
    if (testModeEnabled) {
      SERVER_BASE = "https://dev.api-host.example/api/";
      RESOURCE_BASE = StandInHost.url("https://dev.api-host.example", "");
    } else {
      SERVER_BASE = "https://prod1.api-host.example/api/";
      RESOURCE_BASE = StandInHost.url("https://prod1.api-host.example", "");
    }
  }

  /**
   * Retrieves the OK HTTP client used for making API requests over the Employee Portal
   *
   * @return An OkHttpClient used for making API requests
   */
  public static OkHttpClient getOkHttpClient() {
    // Returns the stored client when one is set, otherwise a newly built one. Interceptors run in
    // the order added, so the logger sees the request after both interceptors before it have
    // acted. Each timeout is 60 seconds.
    return okHttpClient == null ? new OkHttpClient.Builder().addInterceptor(new ForbiddenInterceptor())
      .addInterceptor(new VelvotiaHeaderInterceptor())
      .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
      .connectTimeout(60, TimeUnit.SECONDS)
      .readTimeout(60, TimeUnit.SECONDS)
      .writeTimeout(60, TimeUnit.SECONDS)
      .build() : okHttpClient;
  }

  /**
   * Main access point to request data and perform any network-related functions using the Employee
   * Portal API
   *
   * @return A ServerInterface object containing all of the methods needed to access the API server
   */
  public static ServerInterface getInstance() {
    if (serverInstance == null) {
      /***
       * The API has a general key/value pair as a datapoint on some of the API calls. Since
       * we do not know the nature of the value up front, we need to create a "value"
       * datatype that is either going to be serialized into a string, or if the datapoint itself is
       * a string, we need to pull it to stop it from being serialized into a string twice
       */
      JsonDeserializer generalValueDeserializer = (json, typeOfT, context) -> {
        // Expects an object holding both "data_name" and "data_content". If either key is absent,
        // get returns null and the next call throws.
        JsonObject jsonObject = json
            .getAsJsonObject();

        // Get the element's name
        final String name = jsonObject.get("data_name")
            .getAsString();

        // Get the element's value
        final JsonElement jsonElement = jsonObject.get("data_content");
        // A primitive is taken unquoted: 5 gives "5" and "abc" gives "abc". Objects and arrays
        // keep their JSON text, so {"a":1} gives "{\"a\":1}", and a JSON null gives "null".
        final String content = jsonElement.isJsonPrimitive() ?
            jsonElement.getAsString() :
            jsonElement.toString();

        // The constructor takes the content first, then the name.
        return new GeneralData(content, name);
      };

      // Creates a new gson instance that handles general value datapoints
      if (serverGsonVelvotia == null) {
        // Built only once and shared across rebuilds after setTestMode. Snake_case keys map to
        // camelCase fields, e.g. first_name to firstName.
        serverGsonVelvotia = new GsonBuilder()
            // Enable snake case style de/serialization
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            // GeneralData objects use the above deserializer
            .registerTypeAdapter(GeneralData.class, generalValueDeserializer)
            // Any integer datapoint will be serialized/deserialized with the IntTypeAdapter
            .registerTypeAdapter(int.class, new IntTypeAdapter())
            .registerTypeAdapter(Integer.class, new IntTypeAdapter())
            // Any double datapoints will use the DoubleTypeAdapter
            .registerTypeAdapter(double.class, new DoubleTypeAdapter())
            .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
            // Any float datapoints will use the FloatTypeAdapter
            .registerTypeAdapter(float.class, new FloatTypeAdapter())
            .registerTypeAdapter(Float.class, new FloatTypeAdapter())
            .create();
      }

      // The client carries the ForbiddenInterceptor and the VelvotiaHeaderInterceptor
      OkHttpClient okHttpClient = getOkHttpClient();

      // Set up the Retrofit object and convert to a ServerInterface
      serverInstance = new Retrofit.Builder().client(okHttpClient)
          .addConverterFactory(GsonConverterFactory.create(serverGsonVelvotia))
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .baseUrl(StandInHost.url(SERVER_BASE, ""))
          .build()
          .create(ServerInterface.class);
    }

    // Return the existing instance
    return serverInstance;
  }

  /**
   * Creates an instance of PoEditor interface
   *
   * @return an instance on PoEditor interface
   */
  public static PoEditorInterface getPoeditorInstance() {
    if (poEditorInterface == null) {
      // Uses a separate client without the Velvotia interceptors, so those headers are not sent
      // to the POEditor host. Lenient parsing tolerates loosely formed JSON.
      serverGsonPOEditor = new GsonBuilder()
          .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
          .setLenient()
          .create();

      OkHttpClient okHttpClient = new OkHttpClient.Builder()
          .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
          .build();

      poEditorInterface = new Retrofit.Builder()
          .client(okHttpClient)
          .addConverterFactory(GsonConverterFactory.create(serverGsonPOEditor))
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .baseUrl(StandInHost.url(POEDITOR_SERVER_BASE, "poeditor"))
          .build()
          .create(PoEditorInterface.class);
    }

    // Returns the instance
    return poEditorInterface;
  }

  /**
   * Creates an instance of the Employee Portal interface
   *
   * @return an instance of the Employee Portal interface
   */
  public static EmployeePortalInterface getEmployeePortalInstance() {
    if (employeePortalInterface == null) {
      serverGsonEmployeePortal = new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .setLenient()
        .create();

      // No interceptors are added, so requests carry no Velvotia headers and are not logged. Only
      // the 60-second timeouts apply.
      OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build();

      employeePortalInterface = new Retrofit.Builder()
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(serverGsonEmployeePortal))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl("http://localhost/")
        .build()
        .create(EmployeePortalInterface.class);
    }

    // Returns the instance
    return employeePortalInterface;
  }
}
