package com.velvotia.serveturelibrary.eventBus.provider;

/**
 * The request can no longer be taken; message is the server's reason.
 */
public class RequestUnavailableEvent {

	private String message;

	public RequestUnavailableEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
