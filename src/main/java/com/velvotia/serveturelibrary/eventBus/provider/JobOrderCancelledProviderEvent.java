package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * The provider's sessions that belonged to a cancelled job instance.
 */
public class JobOrderCancelledProviderEvent {

	private List<Request> requests;
	private int jobInstanceId;

	public JobOrderCancelledProviderEvent(List<Request> requests, int jobInstanceId) {
		this.requests = requests;
		this.jobInstanceId = jobInstanceId;
	}

	public List<Request> getRequests() {
		return requests;
	}
}
