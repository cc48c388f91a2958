package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.AvailableListItem;

import java.util.List;

public class AvailableRequestsUpdatedEvent {

	private List<AvailableListItem> requests;

	public AvailableRequestsUpdatedEvent(List<AvailableListItem> requests) {
		this.requests = requests;
	}

	public List<AvailableListItem> getRequests() {
		return requests;
	}
}
