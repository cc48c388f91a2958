package com.velvotia.serveturelibrary.eventBus;

public class RefreshSingleRequestEvent {
}
