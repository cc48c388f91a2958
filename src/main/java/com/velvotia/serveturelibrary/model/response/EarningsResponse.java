package com.velvotia.serveturelibrary.model.response;

import java.util.List;

/**
 * Answer of getMyEarnings: the paid requests and the totals per month.
 */
public class EarningsResponse extends BaseResponse {

    private List<EarningRequest> earningRequests;
    private List<MonthlyEarning> monthlyEarnings;

    public List<EarningRequest> getEarningRequests() {
        return earningRequests;
    }

    public List<MonthlyEarning> getMonthlyEarnings() {
        return monthlyEarnings;
    }

    public static class EarningRequest {
        private int requestId;
        private String requestDate;
        private String requestTime;
        private double totalAmount;

        public int getRequestId() {
            return requestId;
        }

        public String getRequestDate() {
            return requestDate;
        }

        public String getRequestTime() {
            return requestTime;
        }

        public double getTotalAmount() {
            return totalAmount;
        }
    }

    /**
     * monthId runs from 1 (January) to 12 (December).
     */
    public static class MonthlyEarning {
        private int monthId;
        private double totalAmount;

        public int getMonthId() {
            return monthId;
        }

        public double getTotalAmount() {
            return totalAmount;
        }
    }
}
