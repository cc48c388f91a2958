package com.velvotia.serveturelibrary.eventBus;

import com.velvotia.serveturelibrary.model.serverRequest.ServiceRequestCompletion;

/**
 * Carries the requester's review, which is sent to the server as a service request completion.
 */
public class SubmitReviewEvent {

	private ServiceRequestCompletion serviceRequestCompletion;

	public SubmitReviewEvent(ServiceRequestCompletion serviceRequestCompletion) {
		this.serviceRequestCompletion = serviceRequestCompletion;
	}

	public ServiceRequestCompletion getServiceRequestCompletion() {
		return serviceRequestCompletion;
	}
}
