package com.velvotia.serveturelibrary.eventBus.requester;

public class JobOrderCancelledEvent {

	private int requestId;
	private int jobOrderId;

	public JobOrderCancelledEvent(int requestId, int jobOrderId) {
		this.requestId = requestId;
		this.jobOrderId = jobOrderId;
	}

	public int getJobOrderId() {
		return jobOrderId;
	}
}
