/*
 * Mirrors requests into the device calendar through the calendar content provider. The URI of each
 * created event is recorded in Realm by request id, plus job order id for jobs, so later calls can
 * update or delete that event. The class has no instance state, so every caller shares only the
 * Realm records. updateRequests runs insertOrUpdateCalendar for each request, which updates a
 * known event, drops a stale record, or adds a new event. Each method opens its own default Realm
 * and closes it itself.
 */
package com.velvotia.serveturelibrary.provider.view.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.view.calendar.model.RequestCalendarEntry;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class RequestCalendarController {

    private static String TAG = "CalendarController";

    /**
     * Returns a new instance on every call. No state is shared apart from the Realm records.
     */
    public static RequestCalendarController getInstance() {
        return new RequestCalendarController();
    }

    public void addRequestToCalendar(Request request, int calendarId, Context context) {

        // If a record exists for this request id, no second event is added and the existing one is
        // not touched.
        if (isEventAlreadySaved(request.getRequestId()))
            return;

        // The start ends up as the request instant moved forward by the device zone's offset.
        // 10:00 UTC in a +02:00 zone is stored as 12:00 UTC.
        DateTime requestDateTimeUtc = request.getRequestDateTime().withZone(DateTimeZone.forID("UTC"));

        //Device default timezone
        long startTimeMillis = new LocalDateTime(DateTimeZone.getDefault()
                .convertUTCToLocal(requestDateTimeUtc.getMillis()))
                .toDateTime(DateTimeZone.getDefault()).getMillis();

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, startTimeMillis);
        // Duration is in minutes, so 90 gives 5,400,000 ms. The product is an int, which holds
        // durations only up to 35,791 minutes.
        values.put(Events.DTEND, startTimeMillis + (request.getDuration() * 60 * 1000));
        values.put(Events.TITLE, request.getCalendarEventName());
        values.put(Events.CALENDAR_ID, calendarId);
        values.put(Events.EVENT_TIMEZONE, DateTimeZone.getDefault().getID());
        // Without write permission the method returns before inserting, so no event and no Realm
        // record are created.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The provider returns the new event's URI, which is stored so later updates and deletes
        // can target the event.
        Uri calendarEntryUri = cr.insert(Events.CONTENT_URI, values);

        final Realm realm = Realm.getDefaultInstance();

        final RequestCalendarEntry requestCalendarEntry = new RequestCalendarEntry();

        // Only jobs get a job order id, and removeJobFromCalendar finds records by that id.
        if (request.isJob())
            requestCalendarEntry.setJobOrderId(request.getJobOrderId());

        requestCalendarEntry.setRequestId(request.getRequestId());
        requestCalendarEntry.setCalendarEntryUri(calendarEntryUri);

        // The record is written inside a transaction, as Realm needs for writes.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                realm.copyToRealmOrUpdate(requestCalendarEntry);
            }
        });
        realm.close();
    }

    /**
     * Deletes only the first record found for the request id.
     */
    public void removeRequestFromCalendar(int requestId, final Context context) {
        final Realm realm = Realm.getDefaultInstance();

        final RealmResults<RequestCalendarEntry> results = realm.where(RequestCalendarEntry.class)
                .equalTo("requestId", requestId)
                .findAll();

        // Closes the Realm before returning early when no record exists.
        if (results.size() <= 0) {
            realm.close();
            return;
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                RequestCalendarEntry entry = results.first();
                ContentResolver cr = context.getContentResolver();
                // The record is removed only if the provider reports a deleted row. Otherwise it
                // stays, and isEventAlreadySaved keeps returning true.
                int numDeleted = cr.delete(entry.getCalendarEntryUri(), null, null);
                if (numDeleted > 0) {
                    entry.deleteFromRealm();
                } else {
                    Log.d(TAG, "did not delete event");
                }
            }
        });
        realm.close();
    }

    /**
     * Unlike removeRequestFromCalendar, this deletes the event of every record carrying this job
     * order id.
     */
    public void removeJobFromCalendar(int jobOrderId, final Context context) {
        final Realm realm = Realm.getDefaultInstance();

        final RealmResults<RequestCalendarEntry> results = realm.where(RequestCalendarEntry.class)
                .equalTo("jobOrderId", jobOrderId)
                .findAll();

        if (results.size() <= 0) {
            realm.close();
            return;
        }

        realm.executeTransaction(realm1 -> {
            for (int i = 0; i < results.size(); i++) {
                RequestCalendarEntry requestCalendarEntry = results.get(i);
                ContentResolver cr = context.getContentResolver();
                int numDeleted = cr.delete(requestCalendarEntry.getCalendarEntryUri(), null, null);
                if (numDeleted > 0) {
                    requestCalendarEntry.deleteFromRealm();
                } else {
                    Log.d(TAG, "did not delete event");
                }
            }

        });
        realm.close();
    }

    public void insertOrUpdateCalendar(final Request request, final Context context) {

        // Requests with status type 7 or 5 are skipped entirely: nothing is updated or added.
        if (request.getStatusType() == 7 || request.getStatusType() == 5)
            return;
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<RequestCalendarEntry> results = realm.where(RequestCalendarEntry.class)
                .equalTo("requestId", request.getRequestId())
                .findAll();

        // With a stored entry, the event is updated if its URI still returns exactly one row;
        // otherwise the stale entry is dropped and the request goes to addRequestToCalendar once
        // the transaction is over.
        if (results.size() > 0) {
            realm.executeTransaction(realm1 -> {
                RequestCalendarEntry requestCalendarEntry = results.first();

                DateTime requestDataTimeUtc = request.getRequestDateTime().withZone(DateTimeZone.forID("UTC"));

                long startTimeMilis = new LocalDateTime(DateTimeZone.getDefault()
                        .convertUTCToLocal(requestDataTimeUtc.getMillis()))
                        .toDateTime(DateTimeZone.getDefault()).getMillis();

                ContentResolver cr = context.getContentResolver();
                ContentValues values = new ContentValues();

                values.put(Events.DTSTART, startTimeMilis);
                values.put(Events.DTEND, startTimeMilis + (request.getDuration() * 60 * 1000));
                values.put(Events.TITLE, request.getCalendarEventName());
                // Calendar id is fixed at 1 here and in the addRequestToCalendar call below.
                values.put(Events.CALENDAR_ID, 1);
                values.put(Events.EVENT_TIMEZONE, DateTimeZone.getDefault().getID());

                Uri uri = requestCalendarEntry.getCalendarEntryUri();
                try {
                    // A null cursor or a caught exception leaves the record in place, so the add
                    // call after the transaction returns at once.
                    Cursor cursor = cr.query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() == 1) {
                            try {
                                cr.update(requestCalendarEntry.getCalendarEntryUri(), values, null, null);
                            } catch (SQLiteException e) {
                                Log.e("SQLiteException: ", e.getMessage());
                            }
                        } else {
                            requestCalendarEntry.deleteFromRealm();
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        // Returns at once while the entry is still saved.
        addRequestToCalendar(request, 1, context);
        // Closed after the add, which opens and closes its own Realm.
        realm.close();
    }

    /**
     * Counts records for the request id. Any count above zero means an event was already saved.
     */
    private boolean isEventAlreadySaved(int requestId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<RequestCalendarEntry> realmResults = realm.where(RequestCalendarEntry.class).equalTo("requestId", requestId).findAll();
        boolean saved = realmResults.size() > 0;
        realm.close();
        return saved;
    }

    /**
     * Requests are handled one at a time, each in its own Realm session.
     */
    public void updateRequests(List<Request> mRequests, final Context context) {
        for (Request item : mRequests) {
            insertOrUpdateCalendar(item, context);
        }
    }
}
