package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

public class AddRequestToCalendarEvent {

	private Request request;

	public AddRequestToCalendarEvent(Request request) {
		this.request = request;
	}

	public Request getRequest() {
		return request;
	}
}
