package com.velvotia.serveturelibrary.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.ProfileInfoResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.util.Config;

import com.velvotia.vertical.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import stubs.server.StandInServer;

/**
 * The setting (system property vertical.standin) points the app's own Server at the stand-in
 * server: sign in, read initial data and profile, and a wrong password gets the API's error.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInSettingTest {

    private static StandInServer standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = AppDriver.startServers();
    }

    @Test
    public void serverReachesStandIn() throws Exception {
        // Drops a client an earlier test may have built before the setting was there.
        Server.setTestMode(false);
        assertEquals("http://127.0.0.1:" + standIn.getPort(), Server.RESOURCE_BASE);

        Map<String, String> credentials = new HashMap<>();
        credentials.put("username", "alex.provider@example.com");
        credentials.put("password", "provider-pass");
        Response<UserResponse> login = Server.getInstance().rxLogin(credentials).blockingFirst();
        assertTrue(login.isSuccessful());
        UserResponse user = login.body();
        assertNotNull(user.getToken());
        assertEquals(4, user.getUserType());
        assertFalse(user.isRequester());

        Map<String, Object> params = new HashMap<>();
        params.put("app_token", Config.getInstance().getApiToken());
        params.put("market_place_id", String.valueOf(user.market_place_info.getID()));
        InitialDataResponse initial = Server.getInstance().rxGetInitialData(params).blockingFirst().body();
        assertTrue(initial.isSuccess());
        assertEquals("Thanks for applying.", initial.getGeneralName("apply_message").getData_content());
        // An object's content is kept as its JSON text by Server's general-data deserializer.
        assertTrue(initial.getGeneralName("job_search_config").getData_content().startsWith("{\"filters\""));

        ProfileInfoResponse profile = Server.getInstance()
                .getProfileInfo("Token " + user.getToken(), new HashMap<>()).execute().body();
        assertTrue(profile.getEmailAddress().contains("alex.provider@example.com"));

        credentials.put("password", "wrong-pass");
        Response<UserResponse> refused = Server.getInstance().rxLogin(credentials).blockingFirst();
        assertEquals(400, refused.code());
        BaseResponse error = Server.serverGsonVelvotia.fromJson(refused.errorBody().string(), BaseResponse.class);
        assertEquals("Unable to log in with provided credentials.", error.getMessage());
    }
}
