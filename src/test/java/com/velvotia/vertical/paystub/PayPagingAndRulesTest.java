package com.velvotia.vertical.paystub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.model.Credential;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.model.MonthlyEarning;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.vertical.AppDriver;
import com.velvotia.vertical.R;
import com.velvotia.vertical.provider.activity.ProviderMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import paystub.com.velvotia.paystublibrary.ui.PayList.PayListActivity;

@RunWith(RobolectricTestRunner.class)
public class PayPagingAndRulesTest {

    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    private static ProviderMainActivity signIn() {
        return (ProviderMainActivity) AppDriver.signIn("alex.provider@example.com", "provider-pass");
    }

    /** The extras ProviderMainActivity.onPayHoursClicked builds from the signed-in data. */
    private static Bundle payHoursExtras() {
        Bundle bundle = new Bundle();
        for (Credential credential : Config.getInstance().getDefaultInitialDataResponse().getCredentialsForID(2)) {
            if (credential.getFieldName().equalsIgnoreCase("accountsid")) bundle.putString("accountsid", credential.getFieldValue());
            if (credential.getFieldName().equalsIgnoreCase("authtoken")) bundle.putString("authtoken", credential.getFieldValue());
            if (credential.getFieldName().equalsIgnoreCase("url")) bundle.putString("url", credential.getFieldValue());
        }
        bundle.putString("ext_epmloyee_id", SessionManager.getInstance().getCurrentUser().getExtEmployeeId());
        return bundle;
    }

    /** The texts of every row of the list with the given id, one list of texts per row. */
    private static List<List<String>> rows(Activity activity, int listId) {
        RecyclerView recyclerView = activity.findViewById(listId);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            recyclerView.scrollToPosition(i);
            AppDriver.settle();
            List<String> texts = new ArrayList<>();
            PayAndEarningsTest.collect(recyclerView.findViewHolderForAdapterPosition(i).itemView, texts);
            rows.add(texts);
        }
        return rows;
    }

    // List rules: the newest check is the card under "Recent pay", older ones follow "Older pay"
    // with MM/dd/yyyy dates and two-decimal amounts. The pay-stub API answers every check at once
    // and loadNextPage is empty, so scrolling to the end keeps the same rows.
    @Test
    public void payListGroupsRecentAndOlderChecksAndScrollsToTheEnd() throws Exception {
        signIn();
        Activity list = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), PayListActivity.class).putExtras(payHoursExtras()));
        List<List<String>> rows = rows(list, R.id.recyclerView);
        DateTimeFormatter american = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertEquals(5, rows.size());
        assertEquals("Recent pay", rows.get(1).get(0));
        assertTrue(rows.get(2).toString(), rows.get(2).containsAll(List.of(today.minusDays(4).format(american), "740.00", "118.40", "601.50", "20.10", "40.00")));
        assertEquals("Older pay", rows.get(3).get(0));
        assertEquals(List.of(today.minusDays(11).format(american), "666.00", "545.20"), rows.get(4).subList(0, 3));

        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        recyclerView.scrollToPosition(0);
        AppDriver.settle();
        recyclerView.scrollBy(0, 100000);
        AppDriver.settle();
        assertEquals(4, ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(5, recyclerView.getAdapter().getItemCount());
        // The end was reached by scrolling: the listener asked for the next page and waits for it.
        Field listenerField = PayListActivity.class.getDeclaredField("loadMoreScrollListener");
        listenerField.setAccessible(true);
        Object listener = listenerField.get(list);
        Field loading = listener.getClass().getDeclaredField("loading");
        loading.setAccessible(true);
        assertTrue((Boolean) loading.get(listener));
    }

    // Error paths: a token the pay-stub API refuses shows the technical-issue text and no rows;
    // an employee without pay checks shows "No data available."
    @Test
    public void refusedTokenAndEmptyListShowTheirMessages() {
        signIn();
        Bundle refused = payHoursExtras();
        refused.putString("authtoken", "wrong-token");
        Activity list = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), PayListActivity.class).putExtras(refused));
        assertTrue(AppDriver.texts(list).contains("A technical issue occurred. Please try later."));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        Bundle noChecks = payHoursExtras();
        noChecks.putString("ext_epmloyee_id", "1004");
        Activity empty = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), PayListActivity.class).putExtras(noChecks));
        assertTrue(AppDriver.texts(empty).contains("No data available."));
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    // The graph has one bar per month of the rows' dates, named JAN..DEC, holding that
    // month's amounts; the total is the whole amounts' sum, not a sum of the rows' dropped cents
    // (two seeded shifts of 139.98 and 139.37 are 279, shown as rows of 139).
    @Test
    public void earningsMonthsGroupTheRowsAndTheTotalKeepsTheCents() throws Exception {
        ProviderMainActivity home = signIn();
        Toolbar toolbar = home.findViewById(io.intercom.android.R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.provider_toolbar_overflow, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.provider_more_earnings).performClick();
        Activity earnings = AppDriver.follow(home);
        AppDriver.settleUntil(() -> ((RecyclerView) earnings.findViewById(R.id.recycler_with_ab)).getAdapter() != null);
        List<List<String>> rows = rows(earnings, R.id.recycler_with_ab);
        assertEquals(3, rows.size());

        // Per month: the shown (whole-dollar) row amounts and how many rows.
        Map<String, int[]> months = new TreeMap<>();
        for (List<String> row : rows.subList(1, rows.size())) {
            int amount = Integer.parseInt(row.get(1).replace("USD", "").replace(",", ""));
            String month = LocalDate.parse(row.get(0).substring(0, 10)).getMonth().getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase(Locale.US);
            int[] sumAndCount = months.computeIfAbsent(month, m -> new int[2]);
            sumAndCount[0] += amount;
            sumAndCount[1]++;
        }
        View graph = ((RecyclerView) earnings.findViewById(R.id.recycler_with_ab)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.earnings_header_graph);
        Field field = graph.getClass().getDeclaredField("earnings");
        field.setAccessible(true);
        List<MonthlyEarning> bars = (List<MonthlyEarning>) field.get(graph);
        assertEquals(months.size(), bars.size());
        int barsSum = 0;
        for (MonthlyEarning bar : bars) {
            int[] sumAndCount = months.get(bar.getName());
            assertTrue(bar.getName(), bar.getAmount() >= sumAndCount[0] && bar.getAmount() < sumAndCount[0] + sumAndCount[1]);
            assertEquals("USD" + bar.getAmount(), bar.getMoneyDisplay());
            barsSum += bar.getAmount();
        }
        int total = Integer.parseInt(rows.get(0).get(0).replace("USD", "").replace(",", ""));
        assertTrue(rows.get(0) + " " + barsSum, total >= barsSum && total < barsSum + bars.size());
    }
}
