package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.accessories.BaseCallbacks;
import com.velvotia.serveturelibrary.model.Word;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class LanguageManagerTest {

    private static Word[] words(String json) {
        return new Gson().fromJson(json, Word[].class);
    }

    @After
    public void tearDown() {
        // The dictionary is process-wide and can't be emptied: put back the resource's own text.
        LanguageManager.getInstance().setDictionary(words("[{\"term\":\"available_positions\",\"definition\":\"%@ positions available\"}]"));
    }

    @Before
    public void setUp() {
        initDataManager();
    }

    @Test
    public void dictionaryOverridesResourcesAndParamsFillPlaceholdersInOrder() {
        LanguageManager manager = LanguageManager.getInstance();
        assertEquals("7 positions available", manager.getString(R.string.available_positions, "7"));

        manager.setDictionary(words("[{\"term\":\"available_positions\",\"definition\":\"%@ of %@ at %@\"}]"));

        assertEquals("$5 of a\\b at x", manager.getString(R.string.available_positions, "$5", "a\\b", "x"));
        // A null param and a missing one leave their placeholders as they are.
        assertEquals("3 of %@ at %@", manager.getString(R.string.available_positions, "3", null));
    }

    @Test
    public void unknownNameGivesNullButUnknownStringIdGivesEmpty() {
        assertNull(LanguageManager.getInstance().getString("no_such_string_name"));
        assertEquals("", LanguageManager.getInstance().getString(R.layout.dynamic_edit_text));
    }

    // The app's own start is left out (see @Config); DataManager gets the context the app would give it.
    private static void initDataManager() {
        final Context context = RuntimeEnvironment.getApplication();
        DataManager.Initialize(new BaseCallbacks() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void startLoginActivity() {
            }

            @Override
            public void createInAppPushMessage(String title, String message, Bundle bundle) {
            }
        });
    }
}
