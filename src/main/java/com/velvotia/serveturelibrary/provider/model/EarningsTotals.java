package com.velvotia.serveturelibrary.provider.model;

import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.List;

/**
 * What the earnings screen shows: the total, the per-month amounts for the graph and one row per
 * paid request. Money text uses the configured currency symbol, "$" when none is set.
 */
public class EarningsTotals {

    private int totalEarnings;
    private List<MonthlyEarning> monthlyEarnings;
    private List<EarningRow> earningRows;

    public void setTotalEarnings(int totalEarnings) {
        this.totalEarnings = totalEarnings;
    }

    public String getEarningsString() {
        return createMoneyString(totalEarnings);
    }

    public List<MonthlyEarning> getMonthlyEarnings() {
        return monthlyEarnings;
    }

    public void setMonthlyEarnings(List<MonthlyEarning> monthlyEarnings) {
        this.monthlyEarnings = monthlyEarnings;
    }

    public List<EarningRow> getEarningRows() {
        return earningRows;
    }

    public void setEarningRows(List<EarningRow> earningRows) {
        this.earningRows = earningRows;
    }

    private static String createMoneyString(int amount) {
        String moneySymbol = DataManager.configInfo.getCurrencyType();
        if (moneySymbol == null) {
            moneySymbol = "$";
        }
        return ViewUtil.createMoneyString(moneySymbol, amount);
    }

    /**
     * One paid request: its label (date and time), amount and request id.
     */
    public static class EarningRow {
        private final String name;
        private final int amount;
        private final int requestID;
        private final String amountDisplay;

        public EarningRow(String name, int amount, int requestID) {
            this.name = name;
            this.amount = amount;
            this.requestID = requestID;
            this.amountDisplay = createMoneyString(amount);
        }

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }

        public int getRequestID() {
            return requestID;
        }

        public String getAmountDisplay() {
            return amountDisplay;
        }
    }
}
