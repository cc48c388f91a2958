package com.velvotia.serveturelibrary.eventBus.requester;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

public class AllRequestsUpdatedEvent {

	private List<Request> requests;

	public AllRequestsUpdatedEvent(List<Request> requests) {
		this.requests = requests;
	}
}
