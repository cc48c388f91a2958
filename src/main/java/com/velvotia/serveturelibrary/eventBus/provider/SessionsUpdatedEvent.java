package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

public class SessionsUpdatedEvent {

	private List<Request> requests;

	public SessionsUpdatedEvent(List<Request> requests) {
		this.requests = requests;
	}

	public List<Request> getRequests() {
		return requests;
	}
}
