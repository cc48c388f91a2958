package com.velvotia.serveturelibrary.eventBus.requester;

import com.velvotia.serveturelibrary.model.Request;

public class RequestCancelEvent {

	private Request request;

	public RequestCancelEvent(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
