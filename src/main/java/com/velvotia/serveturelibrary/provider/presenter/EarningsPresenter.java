/*
 * Fetches the provider's earnings and turns the cached response into display totals. getEarnings
 * stores the response and asks the screen to refresh, and the screen then calls
 * createEarningTotals. Until a response has arrived, that method returns an empty EarningsTotals.
 */
package com.velvotia.serveturelibrary.provider.presenter;

import com.velvotia.serveturelibrary.accessories.Presenter;
import com.velvotia.serveturelibrary.model.response.EarningsResponse;
import com.velvotia.serveturelibrary.provider.model.EarningsTotals;
import com.velvotia.serveturelibrary.provider.model.MonthlyEarning;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.UserAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EarningsPresenter extends Presenter<IEarningsScreen, Void> {
    /**
     * Null until the first successful fetch, and replaced by each later success.
     */
    private EarningsResponse earningsResponse = null;

    public EarningsPresenter(IEarningsScreen screen) {
        super(screen, null);
    }

    public void navigateBack() {
        screen.close();
    }

    public void getEarnings() {
        HashMap<String, String> params = new HashMap<>();

        // Sends empty params. Failures and non-2xx responses are ignored, so any earlier response
        // stays cached.
        Server.getInstance().getMyEarnings(UserAuth.getAuthToken(screen.getContext()), params)
                .enqueue(new Callback<EarningsResponse>() {
                    @Override
                    public void onResponse(Call<EarningsResponse> call, Response<EarningsResponse> response) {
                        if (response.isSuccessful()) {
                            earningsResponse = response.body();
                            screen.updateUI();
                        }
                    }

                    @Override
                    public void onFailure(Call<EarningsResponse> call, Throwable t) {

                    }
                });
    }

    /**
     * Sums the full double amounts and truncates once, while each row is truncated on its own, so
     * the rows can add up to less than the total. Example: two requests of 10.6 give a total of 21
     * but rows of 10 and 10.
     */
    public EarningsTotals createEarningTotals() {
        EarningsTotals earningsTotals = new EarningsTotals();
        if (earningsResponse != null) {
            double totalEarnings = 0;
            List<EarningsTotals.EarningRow> earningRowList = new ArrayList<>();
            if (earningsResponse.getEarningRequests() != null) {
                for (EarningsResponse.EarningRequest earningRequest : earningsResponse.getEarningRequests()) {
                    totalEarnings += earningRequest.getTotalAmount();
                    // The row label puts the date and the time on separate lines.
                    earningRowList.add(new EarningsTotals.EarningRow(earningRequest.getRequestDate()+"\n"+earningRequest.getRequestTime(), (int)earningRequest.getTotalAmount(), earningRequest.getRequestId()));
                }
            }
            earningsTotals.setTotalEarnings((int) totalEarnings);
            earningsTotals.setEarningRows(earningRowList);

            List<String> monthStrings = Arrays.asList("JAN", "FEB", "MAR", "APR", "MAY", "JUN",
                    "JUL", "AUG", "SEP", "OCT", "NOV", "DEC");
            List<MonthlyEarning> monthlyEarningList = new ArrayList<>();
            if (earningsResponse.getMonthlyEarnings() != null) {
                for (EarningsResponse.MonthlyEarning monthlyEarning : earningsResponse.getMonthlyEarnings()) {
                    // monthId is 1-based, so 1 becomes "JAN" and 12 becomes "DEC". A value outside
                    // 1–12 makes get() throw.
                    monthlyEarningList.add(new MonthlyEarning(monthStrings.get(monthlyEarning.getMonthId() - 1), (int) monthlyEarning.getTotalAmount()));
                }
            }
            earningsTotals.setMonthlyEarnings(monthlyEarningList);
        }
        return earningsTotals;
    }

}
