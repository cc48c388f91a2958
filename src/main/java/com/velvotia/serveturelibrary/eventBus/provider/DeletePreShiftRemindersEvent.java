package com.velvotia.serveturelibrary.eventBus.provider;

import com.velvotia.serveturelibrary.model.Request;

import java.util.List;

/**
 * Carries the sessions whose pre-shift reminders should be deleted.
 */
public class DeletePreShiftRemindersEvent {
    public List<Request> sessions;

    public DeletePreShiftRemindersEvent(List<Request> allSessions) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // this field.
        this.sessions = allSessions;
    }
}
