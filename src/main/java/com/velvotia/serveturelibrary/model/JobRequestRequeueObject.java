package com.velvotia.serveturelibrary.model;

/**
 * Body of requeueJobOrder: {job_order_id, user_id}.
 */
public class JobRequestRequeueObject {

    private int jobOrderId;
    private int userId;

    public void setJobOrderId(int jobOrderId) {
        this.jobOrderId = jobOrderId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
