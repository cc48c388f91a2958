package com.velvotia.serveturelibrary.eventBus;

import com.velvotia.serveturelibrary.model.Request;

public class RequestCreatedEvent {

	private Request request;

	public RequestCreatedEvent(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
