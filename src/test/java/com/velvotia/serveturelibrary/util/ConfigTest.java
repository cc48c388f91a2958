package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.model.response.InitialDataResponse;
import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class ConfigTest {

    private Gson gson;
    private Config config;

    @Before
    public void setUp() {
        Server.getInstance();
        gson = Server.serverGsonVelvotia;
        config = Config.getInstance();
    }

    @After
    public void tearDown() {
        config.setDefaultInitialDataResponse(null);
        config.setSelectedMarketplaceInitialDataResponse(null);
    }

    private InitialDataResponse response(String json) {
        return gson.fromJson(json, InitialDataResponse.class);
    }

    @Test
    public void keysComeFromSelectedMarketplaceWithLastMatchWinning() {
        assertEquals("job_position", config.keyProfession());

        config.setSelectedMarketplaceInitialDataResponse(response("{\"general_data\":["
                + "{\"data_name\":\"key_profession\",\"data_content\":\"Nurse\"},"
                + "{\"data_name\":\"KEY_PROFESSION\",\"data_content\":\"Driver\"},"
                + "{\"data_name\":\"key_attribute\",\"data_content\":\"to_language\"}]}"));

        assertEquals("Driver", config.keyProfession());
        assertEquals("to_language", config.keyAttribute());
    }

    @Test
    public void brandCodesComeFromDefaultMarketplacesUntilLoggedIn() {
        config.setDefaultInitialDataResponse(response("{\"market_place_list\":["
                + "{\"market_place_id\":1,\"general_data\":[{\"data_name\":\"brandId\",\"data_content\":\"12\"},"
                + "{\"data_name\":\"job_brand_code\",\"data_content\":\"A, B\"}]},"
                + "{\"market_place_id\":2,\"general_data\":[{\"data_name\":\"brandId\",\"data_content\":34},"
                + "{\"data_name\":\"job_brand_code\",\"data_content\":\"C\"}]},"
                + "{\"market_place_id\":3}]}"));
        config.setSelectedMarketplaceInitialDataResponse(response("{\"general_data\":["
                + "{\"data_name\":\"job_brand_code\",\"data_content\":\"X,Y\"},"
                + "{\"data_name\":\"brandId\",\"data_content\":\"99\"}]}"));
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(config.isMultiMarketplace());
        assertEquals(1, config.getMarketPlaceId("A"));
        assertEquals(2, config.getMarketPlaceId("C"));
        assertEquals(-1, config.getMarketPlaceId("B"));
        assertEquals(Arrays.asList("A", " B", "C"), config.getBrandCode(context));
        assertEquals("12,34", config.getBrandId(context));

        UserAuth.login(context, gson.fromJson("{\"token\":\"abc\",\"user_type\":4,\"market_place_info\":{\"id\":2}}", UserResponse.class));

        assertEquals(Arrays.asList("X", "Y"), config.getBrandCode(context));
        assertEquals("99", config.getBrandId(context));
    }
}
