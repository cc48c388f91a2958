package com.velvotia.serveturelibrary.eventBus;

/**
 * Asks for one request, or every request of a job order, to be fetched again. 0 in requestId or
 * jobOrderId means that id is not set.
 */
public class RefreshRequestEvent {

	int requestId;
	int jobOrderId;
	private String action;
	private boolean shouldChangeTab;

	public RefreshRequestEvent(int requestId) {
		this.requestId = requestId;
	}

	public int getRequestId() {
		return requestId;
	}

	public int getJobOrderId() {
		return jobOrderId;
	}

	public void setJobOrderId(int jobOrderId) {
		this.jobOrderId = jobOrderId;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setShouldChangeTab(boolean shouldChangeTab) {
		this.shouldChangeTab = shouldChangeTab;
	}
}
