package com.velvotia.serveturelibrary.eventBus.provider;

/**
 * Tells whether pre-shift reminders were switched on or off.
 */
public class AddReminderEvent {

	private boolean preShiftReminderEnabled;

	public AddReminderEvent(boolean preShiftReminderEnabled) {
		this.preShiftReminderEnabled = preShiftReminderEnabled;
	}

	public boolean isPreShiftReminderEnabled() {
		return preShiftReminderEnabled;
	}
}
