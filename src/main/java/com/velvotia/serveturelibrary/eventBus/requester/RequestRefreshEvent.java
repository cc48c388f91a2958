package com.velvotia.serveturelibrary.eventBus.requester;

import com.velvotia.serveturelibrary.model.RequestRefresh;

public class RequestRefreshEvent {

	private RequestRefresh requestRefresh;

	public RequestRefreshEvent(RequestRefresh requestRefresh) {
		this.requestRefresh = requestRefresh;
	}

	public RequestRefresh getRequestRefresh() {
		return requestRefresh;
	}
}
