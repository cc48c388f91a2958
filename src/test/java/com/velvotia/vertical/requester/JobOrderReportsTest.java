package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.requester.activity.JobsReportDetailsActivity;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Job-order reports: the jobs tab the home opens on, and a report's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class JobOrderReportsTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void jobOrdersListAndReportDetails() {
        MainActivity home = RequesterHomeTest.signIn();
        View jobs = home.getPagerAdapter().getMainJobsFragment().requireView();
        RecyclerView list = jobs.findViewById(R.id.list);
        assertTrue(list.getChildCount() >= 2);
        RequestDetailsTest.row(list, "Forklift Operator", "Completed").performClick();
        Activity details = AppDriver.follow(home);
        assertEquals(JobsReportDetailsActivity.class, details.getClass());
        List<String> shown = AppDriver.texts(details);
        assertTrue(shown.contains("Forklift Operator"));
        assertTrue(shown.contains("Job order 506"));
        assertTrue(shown.contains("Requested workers: 1"));

        // An order with a shift ahead shows when that shift starts, in the device's zone.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Tokyo"));
        try {
            RequestDetailsTest.row(list, "Open").performClick();
            details = AppDriver.follow(home);
            assertEquals(JobsReportDetailsActivity.class, details.getClass());
            JobOrderReports report = details.getIntent().getParcelableExtra(JobsReportDetailsActivity.reportDetails);
            String start = DateTimeFormatter.ofPattern("M/d/yy, h:mm a", Locale.US)
                    .format(Instant.parse(report.getNextShift()).atZone(ZoneId.of("Asia/Tokyo")));
            assertTrue(start, AppDriver.texts(details).stream().anyMatch(text -> text.endsWith(" " + start)));
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }
}
