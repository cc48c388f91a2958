package com.velvotia.vertical.jobsearch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvotia.serveturelibrary.provider.activity.FlyoverWebViewActivity;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.activity.LoginSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login select screen's results from its presenter: a marketplace's apply URL makes Apply open
 * that page, and the chat partner (Intercom) of a single-marketplace setup shows the chat button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSelectApplyTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers(seed -> {
            seed.getAsJsonArray("general_data").add(JsonParser.parseString(
                    "{\"data_name\": \"apply_url\", \"data_content\": \"http://{host}/links/apply\"}"));
            seed.getAsJsonArray("marketplaces").remove(1);
            seed.getAsJsonArray("mobile_partners").add(JsonParser.parseString("{\"partner_id\": 5, \"partner_name\": \"Intercom\","
                    + " \"partner_info\": {\"Android_apikey\": \"android_sdk-key\", \"Android_appID\": \"app-id\"}}"));
        });
    }

    @Test
    public void applyOpensTheApplyPageAndTheChatButtonShows() {
        Activity select = AppDriver.launch(AppDriver.launcher());
        assertEquals(LoginSelectActivity.class, select.getClass());
        View chat = select.findViewById(R.id.intercomBtn);
        assertEquals(View.VISIBLE, chat.getVisibility());
        chat.performClick();

        select.findViewById(R.id.btn_apply).performClick();
        Intent asked = shadowOf(select).peekNextStartedActivity();
        assertEquals(FlyoverWebViewActivity.class.getName(), asked.getComponent().getClassName());
        Activity page = AppDriver.follow(select);
        assertEquals(FlyoverWebViewActivity.class, page.getClass());
        String loaded = shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertEquals("/links/apply", loaded.substring(loaded.indexOf("/links/")));
    }
}
