package com.velvotia.vertical.requester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.provider.view.calendar.holder.ItemHolder;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.requester.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/** My sessions in pages: the requester has 82 sessions, the app asks 50 a page and the next as the list's end shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SessionsPagingTest {

    @Before
    public void servers() throws Exception {
        // 60 finished sessions of the seeded requester, one a day from 30 days ago back (ids 900-959).
        AppDriver.startServers(seed -> {
            JsonArray requests = seed.getAsJsonArray("requests");
            JsonObject first = requests.get(0).getAsJsonObject();
            for (int i = 0; i < 60; i++) {
                JsonObject past = first.deepCopy();
                past.addProperty("request_id", 900 + i);
                past.addProperty("day", -30 - i);
                past.addProperty("status", 5);
                requests.add(past);
            }
        });
    }

    private static List<Integer> shownRequestIds(RecyclerView rows) {
        List<Integer> ids = new ArrayList<>();
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ItemHolder) {
                ids.add(((ItemHolder) item).getRequest().getRequestId());
            }
        }
        return ids;
    }

    @Test
    public void reachingTheEndOfAPageLoadsTheNextUntilTheLast() {
        MainActivity home = RequesterHomeTest.showSessions();
        RecyclerView rows = home.findViewById(R.id.rv_sessions);
        List<Integer> firstPage = shownRequestIds(rows);
        assertEquals(50, firstPage.size());
        assertTrue(firstPage.contains(101));
        assertTrue(!firstPage.contains(959));

        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppDriver.settleUntil(() -> shownRequestIds(rows).size() > 50);
        List<Integer> all = shownRequestIds(rows);
        assertEquals(82, all.size());
        assertEquals(959, (int) all.get(81));
        assertEquals(all.size(), new java.util.HashSet<>(all).size());

        // At the last page the end of the list asks for nothing more.
        rows.scrollToPosition(0);
        AppDriver.settle();
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppDriver.settle();
        assertEquals(82, shownRequestIds(rows).size());
    }
}
