package com.velvotia.serveturelibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.accessories.BaseCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DataManagerTest {

    @Before
    public void setUp() {
        initDataManager();
    }

    @Test
    public void durationBreakdownSkipsZeroPartsAndCapsAtAMonth() {
        assertEquals("1 d 1 hr 1 min", DataManager.getDurationBreakdown(90_061_000L));
        assertEquals("2 hr ", DataManager.getDurationBreakdown(TimeUnit.HOURS.toMillis(2)));
        assertEquals("less than one minute", DataManager.getDurationBreakdown(59_999L));
        assertEquals("31 d ", DataManager.getDurationBreakdown(TimeUnit.DAYS.toMillis(31)));
        assertEquals("Indefinitely", DataManager.getDurationBreakdown(TimeUnit.DAYS.toMillis(32)));
        try {
            DataManager.getDurationBreakdown(-1);
            fail("a negative span must be refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void externalJobLocationKeepsTheFirstSavedForAnId() {
        assertNull(DataManager.getExternalJobLocation(5));

        DataManager.saveExternalJobLocation(5, new LatLng(30.25, -97.75));
        DataManager.saveExternalJobLocation(5, new LatLng(1, 2));
        DataManager.saveExternalJobLocation(6, new LatLng(3, 4));

        assertEquals(30.25, DataManager.getExternalJobLocation(5).latitude, 0);
        assertEquals(3, DataManager.getExternalJobLocation(6).latitude, 0);
        assertNull(DataManager.getExternalJobLocation(7));
    }

    @Test
    public void notificationsAreSilencedOnlyUntilTheStoredTime() {
        assertFalse(DataManager.isNotificationsAreDisabled());
        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1));
        assertTrue(DataManager.isNotificationsAreDisabled());
        DataManager.putLongValueWithKey("silence", System.currentTimeMillis() - 1000);
        assertFalse(DataManager.isNotificationsAreDisabled());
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
