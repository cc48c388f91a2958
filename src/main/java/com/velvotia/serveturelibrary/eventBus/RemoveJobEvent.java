/*
 * Carries the id of a request to remove. The job order id is optional and stays 0 unless
 * setJobOrderId is called.
 */
package com.velvotia.serveturelibrary.eventBus;

public class RemoveJobEvent {

	public RemoveJobEvent(int requestId) {
		this.requestId = requestId;
	}

	int requestId;
	int jobOrderId;

	public int getRequestId() {
		return requestId;
	}

	public int getJobOrderId() {
		return jobOrderId;
	}

	public void setJobOrderId(int jobOrderId) {
		this.jobOrderId = jobOrderId;
	}
}
