package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.velvotia.serveturelibrary.model.response.UserResponse;
import com.velvotia.serveturelibrary.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class UserAuthTest {

    @Test
    public void tokenAndRoleFollowTheStoredLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // With no stored user type, the user counts as a requester.
        assertFalse(UserAuth.isLoggedIn(context));
        assertEquals("Token ", UserAuth.getAuthToken(context));
        assertTrue(UserAuth.isRequester(context));
        assertEquals(-1, UserAuth.getUserType(context));

        Server.getInstance();
        UserAuth.login(context, Server.serverGsonVelvotia.fromJson("{\"token\":\"abc123\",\"user_type\":4,"
                + "\"login_status\":2,\"market_place_info\":{\"id\":7},\"enterprise_info\":{}}", UserResponse.class));

        assertTrue(UserAuth.isLoggedIn(context));
        assertEquals("Token abc123", UserAuth.getAuthToken(context));
        assertTrue(UserAuth.isProvider(context));
        assertFalse(UserAuth.isRequester(context));
        assertTrue(UserAuth.isStaff(context));
        assertEquals(2, UserAuth.getLoginStatus(context));
        assertEquals(7, UserAuth.getUserMarketplaceId(context));
    }
}
