package com.velvotia.vertical.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velvotia.vertical.provider.ProviderJobTest.read;
import static com.velvotia.vertical.provider.ProviderJobTest.open;
import static com.velvotia.vertical.provider.ProviderJobTest.deviceAt;
import static com.velvotia.vertical.provider.ProviderJobTest.clickCheckIn;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.ProviderCheckoutService;
import com.velvotia.vertical.R;
import com.velvotia.vertical.provider.activity.ProviderJobDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Check-in and automatic checkout for a job clocked through PeopleNet (request 127, peoplenet_checkin, no mobile break). */
@RunWith(RobolectricTestRunner.class)
public class ProviderPeopleNetTest {

    @Before
    public void signIn() throws Exception {
        AppDriver.startServers();
        // The device's part: every device has an ANDROID_ID, sent as X-PNET-HardwareID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppDriver.signIn("alex.provider@example.com", "provider-pass");
    }

    private static int status(int requestId) {
        try {
            return read(requestId).getStatusType();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // On one shift: check-in authorizes with PeopleNet and punches in; the break goes to
    // PeopleNet and back; leaving the review hands the checkout to ProviderCheckoutService, which
    // punches out, reads the time card and completes the job on the main server.
    @Test
    public void peopleNetShiftFromPunchInToAutomaticCheckout() throws Exception {
        deviceAt(30.2800, -97.7300);
        clickCheckIn(open(127));
        AppDriver.settleUntil(() -> status(127) == 1);
        assertEquals(1, status(127));

        ProviderJobDetailsActivity details = open(127);
        TextView pause = details.findViewById(R.id.btn_pause);
        View checkOut = ((ViewGroup) details.findViewById(R.id.provider_job_details_bottom_bar)).getChildAt(0);
        assertEquals(View.VISIBLE, pause.getVisibility());
        String goOnBreak = pause.getText().toString();
        pause.performClick();
        AppDriver.settleUntil(() -> !pause.getText().toString().equals(goOnBreak));
        assertFalse(checkOut.isEnabled());
        pause.performClick();
        AppDriver.settleUntil(() -> pause.getText().toString().equals(goOnBreak));
        assertTrue(checkOut.isEnabled());
        assertEquals(1, status(127));

        Intent started = ProviderJobEndTest.leaveReviewForCheckout(details);
        Robolectric.buildService(ProviderCheckoutService.class, started).create().startCommand(0, 1);
        AppDriver.settleUntil(() -> status(127) == 5);
        assertEquals(5, status(127));
        assertTrue(read(127).isServiceComplete());
    }
}
