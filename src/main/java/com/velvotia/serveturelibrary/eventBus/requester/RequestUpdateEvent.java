package com.velvotia.serveturelibrary.eventBus.requester;

import com.velvotia.serveturelibrary.model.Request;

public class RequestUpdateEvent {

	private Request request;

	public RequestUpdateEvent(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
