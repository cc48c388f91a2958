/*
 * Models a single job request or shift as the app sees it: status code, location, dates, requester
 * and provider details, check-in flags, sessions and cancel actions. Dates stored as
 * java.util.Date are turned into device-local Joda values and display strings on demand, and
 * status getters treat a COMPLETED request whose service is not yet complete as ACTIVE. A subset
 * of the fields (id, status, date, job position, requester and provider ids) is persisted through
 * Realm, and break rows are read and written by request id. The whole object crosses component
 * boundaries as a Parcelable, so the Parcel constructor and writeToParcel must stay in the same
 * field order. Calendar work is handed to RequestCalendarController with this object, its
 * requestId or its jobOrderId.
 */
package com.velvotia.serveturelibrary.model;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.eventBus.requester.RequestRefreshEvent;
import com.velvotia.serveturelibrary.model.peoplenet.Break;
import com.velvotia.serveturelibrary.model.response.CancelRequestAction;
import com.velvotia.serveturelibrary.model.targetLocation.TargetLocation;
import com.velvotia.serveturelibrary.provider.view.calendar.RequestCalendarController;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Requests sort by requestId through compareTo and can be put in Intents or Bundles through
 * CREATOR; getRequest and getPosition let the object serve as an AvailableListItem for itself.
 */
public class Request implements AvailableListItem, Comparable<Request>, Parcelable {

    /**
     * Shared formatters: the time pattern gives a two-digit twelve-hour clock with a marker, such
     * as 09:05 PM, and the date pattern gives a two-digit year, such as 03/07/24. The instance
     * getters below build their own Joda patterns instead.
     */
    public static final SimpleDateFormat requestTimeDisplayFormat = new SimpleDateFormat("hh:mm aa");
    public static final SimpleDateFormat requestDateDisplayFormat = new SimpleDateFormat("MM/dd/yy");
    /**
     * Status codes compared against status.type; the nine values 1 to 9 are all distinct, and
     * getStatusType, getStatusTitle and getStatusColor switch over them.
     */
    public static final int PENDING = 3;
    public static final int ACTIVE = 1;
    public static final int COMMITTED = 2;
    public static final int COMPLETED = 5;
    public static final int CANCELED = 7;
    public static final int DENIED = 6;
    public static final int OPEN = 4;
    public static final int WAITING_DECISION = 9;
    public static final int INTEREST = 8;
    int requestId;
    /**
     * Length of the request in minutes: it is added with plusMinutes for end times and multiplied
     * by 60 * 1000 for calendar end millis. New objects start at 60.
     */
    int duration = 60;
    /**
     * Shared with the review flag: setReviewSubmitted and isReviewSubmitted read and write this
     * same field, so submitting a review also marks the service complete.
     */
    boolean serviceComplete = false;
    boolean requesterComplete;
    boolean serviceCheckin;
    private boolean accepted = false;
    private int jobId;
    private int jobInstance;
    private boolean bundled = false;
    /**
     * Starts true, so a newly built request counts as selected until setSelected(false) is called.
     */
    private boolean isSelected = true;
    private boolean isAvailable = true;
    private boolean adhoc;
    private boolean applied = false;
    private boolean isOverlapping = false;

    /**
     * Not written to the parcel, so a copy built by CREATOR always has the initializer value 1.
     */
    public int identicalShiftsCount = 1;

    private int jobOrderId;
    private String externalOrderId;

    public Status status;
    long breakTime;
    TargetLocation targetLocation;
    String jobPosition;
    int whenType;
    int maxEta;
    int responseTime;
    String specialInstructions;
    /*Provider Attributes*/
    int providerId;
    String rateString;
    String travelExpensesString;
    String[] specialties;
    String[] vaccinations;
    /*Requester Attributes*/
    String requesterFirstName;
    String requesterLastName;
    int requesterId;
    /*Submitted Attributes*/
    Date submissionDate;
    private InterpreterReview interpreterReview;
    private Interpreter acceptedInterpreter;
    private boolean peopleNetCheckIn;
    private boolean worknCheckIn;
    private boolean mobileBreak;
    private String onBreak;
    String city;
    String state;
    String zipCode;
    List<Provider> providerList;

    /**
     * The four adhoc fields, jobDays, jobSessions, jobStartDate, jobEndDate and externalOrderId
     * are not parceled and come back null from CREATOR.
     */
    private DateTime adhocStartDate;
    private DateTime adhocEndtDate;
    private String adhocKeyAttribute;
    private String adhocLocation;

    /**
     * Gson fills these two fields from the JSON keys serv_first_name and serv_last_name; other
     * fields are matched by their own names.
     */
    @SerializedName("serv_first_name")
    private String serviceProviderFirstName;
    @SerializedName("serv_last_name")
    private String serviceProviderLastName;
    private List<Integer> jobDays;
    /**
     * Day index to short English day name, with Sunday at 0 and Saturday at 6.
     */
    private HashMap<Integer, String> jobDaysMap = new HashMap<Integer, String>() {
        {
            put(0, "Sun");
            put(1, "Mon");
            put(2, "Tue");
            put(3, "Wed");
            put(4, "Thu");
            put(5, "Fri");
            put(6, "Sat");
        }
    };

    /**
     * When true, getJobEndDateString returns a localized label and never reads jobEndDate.
     */
    private boolean isLongTermAssignment;

    Interpreter interpreter;
    ActionAttributes actionAttributes;
    public Request() {
    }

    /**
     * Drives both the visibility and the text of the available-positions label; it is set only
     * through the package-private setter or read from a parcel.
     */
    private int availablePositionCount;

    public int getAvailablePositionVisibility() {
        // The label shows only when more than one position is open: a count of 1 or 0 gives GONE,
        // a count of 2 gives VISIBLE.
        return availablePositionCount > 1 ? View.VISIBLE : View.GONE;
    }

    public String getAvailablePositionText() {
        // Counts from 20 upward are capped in the text: 7 is passed as "7", while 20 or 25 is
        // passed as "20+" to the localized format string.
        return LanguageManager.getInstance().getString(R.string.available_positions, String.valueOf(availablePositionCount < 20 ? availablePositionCount : "20+"));
    }

    void setAvailablePositionCount(int availablePositionCount) {
        this.availablePositionCount = availablePositionCount;
    }

    private boolean isShiftless;

    public boolean isShiftless() {
        return isShiftless;
    }

    public void setShiftless(boolean shiftless) {
        isShiftless = shiftless;
    }

    /**
     * Reads fields in exactly the order and with exactly the types writeToParcel writes them; any
     * field added, removed or reordered there must be changed here too, or every later value is
     * misread. Field initializers run before this body, so fields not read here keep their
     * declared defaults.
     */
    protected Request(Parcel in) {
        requestId = in.readInt();
        jobId = in.readInt();
        jobInstance = in.readInt();
        isSelected = in.readByte() != 0;
        isAvailable = in.readByte() != 0;
        applied = in.readByte() != 0;
        // Nested Parcelables are read with their own class loader; a value written as null comes
        // back null.
        status = in.readParcelable(Status.class.getClassLoader());
        requestWait = in.readInt();
        breakTime = in.readLong();
        targetLocation = in.readParcelable(TargetLocation.class.getClassLoader());
        duration = in.readInt();
        jobPosition = in.readString();
        whenType = in.readInt();
        maxEta = in.readInt();
        providerId = in.readInt();
        rateString = in.readString();
        travelExpensesString = in.readString();
        specialties = in.createStringArray();
        vaccinations = in.createStringArray();
        interpreterReview = in.readParcelable(InterpreterReview.class.getClassLoader());
        acceptedInterpreter = in.readParcelable(Interpreter.class.getClassLoader());
        requesterFirstName = in.readString();
        requesterLastName = in.readString();
        requesterId = in.readInt();
        interpreter = in.readParcelable(Interpreter.class.getClassLoader());
        serviceComplete = in.readByte() != 0;
        serviceCheckin = in.readByte() != 0;
        requesterComplete = in.readByte() != 0;
        state = in.readString();
        city = in.readString();
        zipCode = in.readString();
        actionAttributes = in.readParcelable(ActionAttributes.class.getClassLoader());
        responseTime = in.readInt();
        peopleNetCheckIn = in.readByte() != 0;
        worknCheckIn = in.readByte() != 0;
        mobileBreak = in.readByte() != 0;
        onBreak = in.readString();
        // Both typed lists pair with writeTypedList on the writing side and are rebuilt through
        // each element type's CREATOR.
        providerList = in.createTypedArrayList(Provider.CREATOR);
        specialInstructions = in.readString();
        requestLocation = in.readParcelable(LatLng.class.getClassLoader());
        cancelledReason = in.readInt();
        serviceEta = in.readInt();
        accepted = in.readByte() != 0;
        mRating = in.readInt();
        bundled = in.readByte() != 0;
        jobOrderId = in.readInt();
        serviceProviderFirstName = in.readString();
        serviceProviderLastName = in.readString();
        cancelRequestActionList = in.createTypedArrayList(CancelRequestAction.CREATOR);
        // A null date is written as 0, so 0 is read back as null.
        checkinDate = readDate(in);
        requestDate = readDate(in);
        submissionDate = readDate(in);
        availablePositionCount = in.readInt();
        isShiftless = in.readByte() != 0;
        isLongTermAssignment = in.readByte() != 0;
    }

    /**
     * Turns the long written by writeToParcel back into a Date, with 0 meaning no date, so an
     * actual epoch-zero Date cannot survive the round trip.
     */
    private static Date readDate(Parcel in) {
        long time = in.readLong();
        return time != 0 ? new Date(time) : null;
    }

    public long getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(long breakTime) {
        this.breakTime = breakTime;
    }

    public String getServiceProviderFirstName() {
        return serviceProviderFirstName;
    }

    public String getServiceProviderLastName() {
        return serviceProviderLastName;
    }

    public void setServiceProviderFirstName(String serviceProviderFirstName) {
        this.serviceProviderFirstName = serviceProviderFirstName;
    }

    public void setServiceProviderLastName(String serviceProviderLastName) {
        this.serviceProviderLastName = serviceProviderLastName;
    }

    public void setCheckinDate(Date checkinDate) {
        // Calls toString on the argument for the debug log, so checkinDate must be non-null here
        // even though the field itself may be null.
        Log.d("Time Worked", "setCheckinDate" + checkinDate.toString());
        this.checkinDate = checkinDate;
    }

    /**
     * True only for the admin, provider and requester reasons (1, 5, 4); a timed-out request (2),
     * one all providers declined (3) and the not-cancelled value (0) all give false.
     */
    public boolean wasForceCancelled() {
        return cancelledReason == CANCELLED_BY_ADMIN || cancelledReason == CANCELLED_BY_PROVIDER || cancelledReason == CANCELLED_BY_REQUESTER;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isPeopleNetCheckIn() {
        return peopleNetCheckIn;
    }

    public boolean isWorknCheckIn() {
        return worknCheckIn;
    }

    public boolean isMobileBreak() {
        return mobileBreak;
    }

    public void setPeopleNetCheckIn(boolean peopleNetCheckIn) {
        this.peopleNetCheckIn = peopleNetCheckIn;
    }

    public void setWorknCheckIn(boolean worknCheckIn) {
        this.worknCheckIn = worknCheckIn;
    }

    public void setMobileBreak(boolean mobileBreak) {
        this.mobileBreak = mobileBreak;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public int getProviderId() {
        return providerId;
    }

    public boolean isCheckInEnabled()
    {
        // Check-in is offered when any of the three check-in flags is set; all three false gives
        // false.
        return peopleNetCheckIn || worknCheckIn || mobileBreak;
    }


    /**
     * Reason codes stored in cancelledReason; wasForceCancelled groups the three that come from a
     * person rather than from timing or declines.
     */
    private static final int NOT_CANCELLED = 0;
    private static final int REQUEST_TIMED_OUT = 2;
    private static final int CANCELLED_BY_ADMIN = 1;
    private static final int ALL_PROVIDERS_DECLINED = 3;
    private static final int CANCELLED_BY_REQUESTER = 4;
    private static final int CANCELLED_BY_PROVIDER = 5;
    int cancelledReason;

    public int getCancelledReason() {
        return cancelledReason;
    }

    public void setCancelledReason(int cancelledReason) {
        this.cancelledReason = cancelledReason;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public int getMaxEta() {
        return maxEta;
    }

    public void setMaxEta(int maxEta) {
        this.maxEta = maxEta;
    }

    public String[] getVaccinations() {
        return vaccinations;
    }

    public void setVaccinations(String[] vaccinations) {
        this.vaccinations = vaccinations;
    }

    public String getRateString() {
        return rateString;
    }

    public void setRateString(String rateString) {
        this.rateString = rateString;
    }

    public String getTravelExpensesString() {
        return travelExpensesString;
    }

    public void setTravelExpensesString(String travelExpensesString) {
        this.travelExpensesString = travelExpensesString;
    }

    public String[] getSpecialties() {
        return specialties;
    }

    public void setSpecialties(String[] specialties) {
        this.specialties = specialties;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Returns the status code callers should act on. A COMPLETED request whose service is not
     * complete is reported as ACTIVE, and a missing status is replaced in place with a PENDING
     * one, so this getter can change the object.
     */
    public int getStatusType() {
        if (status != null) {
            // Example: status.type 5 with serviceComplete false returns 1; once
            // setServiceComplete(true) or setInterpreterReview runs, the same request returns 5.
            if (status.type == COMPLETED && !isServiceComplete()) {
                return ACTIVE;
            }
        } else {
            //default to pending
            status = new Status(PENDING);
        }
        return status.type;
    }

    public LatLng getLatLng() {
        // Null when there is no target location or it has no coordinates; getPosition passes this
        // null on.
        if (targetLocation != null && targetLocation.getLatLng() != null) {
            return targetLocation.getLatLng();
        }
        return null;
    }

    public String getAddress() {
        // Falls back to the literal "N/A" when either the target location or its full address is
        // missing; getShortAddress, getLocation and getLocationFullName follow the same rule for
        // their own fields.
        if (targetLocation != null && targetLocation.getFullAddress() != null) {
            return targetLocation.getFullAddress();
        }
        return "N/A";
    }

    public String getShortAddress() {
        if (targetLocation != null && targetLocation.getShortAddress() != null) {
            return targetLocation.getShortAddress();
        }
        return "N/A";
    }

    public String getSuperShortAddress() {
        // Unlike its siblings there is no fallback here, so targetLocation must be set before this
        // is called.
        return targetLocation.getSuperShortAddress();
    }

    public String getJobPosition() {
        return jobPosition;
    }

	public String getJobStartDateString() {
		// jobStartDate must be set; it is formatted with Joda's medium date style for the default
		// locale.
		return jobStartDate.toString(DateTimeFormat.mediumDate());
	}

	public String getJobEndDateString() {
		// For long-term assignments a localized label replaces the end date, so jobEndDate may
		// stay null for those requests.
		if(isLongTermAssignment) {
			return LanguageManager.getInstance().getString(R.string.end_date_lta);
		}
		return jobEndDate.toString(DateTimeFormat.mediumDate());
	}

    /**
     * A missing requestDate is shown as "Now". Otherwise the instant is moved by the device zone's
     * offset and its local fields are read, which shows the wall-clock reading of requestDate as
     * if it were UTC: in a zone at UTC-5, a requestDate reading 15:00 gives a local time of 10:00.
     */
    public String getRequestDateString() {
        if (requestDate == null) {
            return "Now";
        }
        DateTime gmtDateTime = new DateTime(requestDate).withZone(DateTimeZone.forID("UTC"));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(gmtDateTime.getMillis()));
        return localeDateTime.toDateTime(DateTimeZone.getDefault()).toString(DateTimeFormat.mediumDate());
    }
    /**
     * Same conversion as the overload above, but formatted with the caller's Joda pattern instead
     * of the medium date style.
     */
    public String getRequestDateString(String dateString) {
        if (requestDate == null) {
            return "Now";
        }
        DateTime gmtDateTime = new DateTime(requestDate).withZone(DateTimeZone.forID("UTC"));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(gmtDateTime.getMillis()));
        return localeDateTime.toDateTime(DateTimeZone.getDefault()).toString(dateString);
    }

    /**
     * Same UTC-to-device-zone shift as getRequestDateString, formatted as h:mm aa, so 10:00 shows
     * as 10:00 AM and 21:05 as 9:05 PM.
     */
    public String getRequestTime() {
        DateTime gmtDateTime = new DateTime(requestDate)
                .withZone(DateTimeZone.forID("UTC"));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(gmtDateTime.getMillis()));
        return localeDateTime.toDateTime(DateTimeZone.getDefault()).toString("h:mm aa");
    }

    public String getRequestEndTime() {
        // Adds duration before the zone shift: a 10:00 start with duration 90 becomes 11:30 and is
        // shown as 11:30 AM.
        DateTime gmtDateTime = new DateTime(requestDate).plusMinutes(duration).withZone(DateTimeZone.forID("UTC"));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(gmtDateTime.getMillis()));
        return localeDateTime.toDateTime(DateTimeZone.getDefault()).toString("h:mm aa");
    }

    public DateTime getRequestEndDateTime() {
        // The end time as a DateTime in the default zone rather than as text; the calculation
        // matches getRequestEndTime.
        DateTime gmtDateTime = new DateTime(requestDate).plusMinutes(duration).withZone(DateTimeZone.forID("UTC"));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(gmtDateTime.getMillis()));
        return localeDateTime.toDateTime(DateTimeZone.getDefault());
    }

    public DateTime getRequestDateTime() {
        // Only changes the zone of the instant to UTC; the millis are those of requestDate, with
        // no offset shift applied.
        return new DateTime(requestDate).withZone(DateTimeZone.forID("UTC"));
    }

    public DateTime getLocalRequestDateTime() {
        // Applies the same offset shift as the string getters and returns it as a DateTime in the
        // default zone; getDayText() formats this value.
        DateTime utc = new DateTime(requestDate).withZone(DateTimeZone.forID("UTC"));
        return new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(utc.getMillis())).toDateTime();
    }

    public String getLocation() {
        if (targetLocation != null && targetLocation.getLocationName() != null) {
            return targetLocation.getLocationName();
        }
        return "N/A";
    }

    public String getLocationFullName() {
        if (targetLocation != null && targetLocation.getFullLocationName() != null) {
            return targetLocation.getFullLocationName();
        }
        return "N/A";
    }


    public String getDurationString() {
        // duration is passed in minutes; the formatting itself is done by ViewUtil.
        return ViewUtil.getDurationValue(duration);
    }

    /**
     * Minutes added to the shifted submission time to get the expiry moment in getLocaleDateTime
     * and getTimeTilExpires.
     */
    int requestWait;

    public int getRequestWait() {
        return requestWait;
    }

    public String getStatusTitle() {
        // Reads the status field directly instead of calling getStatusType, so status must be
        // non-null here; a COMPLETED request whose service is not complete still gets the active
        // title.
        if (status.type == COMPLETED && !isServiceComplete()) {
            return LanguageManager.getInstance().getString(R.string.active_jobs_title);
        }
        switch (status.type) {
            case ACTIVE:
                return LanguageManager.getInstance().getString(R.string.active_jobs_title);
            case COMMITTED:
                return LanguageManager.getInstance().getString(R.string.committed_jobs_title);
            case PENDING:
                return LanguageManager.getInstance().getString(R.string.pending_jobs_title);
            case OPEN:
                return LanguageManager.getInstance().getString(R.string.open_jobs_title);
            case COMPLETED:
                return LanguageManager.getInstance().getString(R.string.completed_jobs_title);
            case DENIED:
                return LanguageManager.getInstance().getString(R.string.denied_jobs_title);
            case CANCELED:
                return LanguageManager.getInstance().getString(R.string.canceled_job_title);
            case INTEREST:
                return LanguageManager.getInstance().getString(R.string.available_interest_title);
            case WAITING_DECISION:
                return LanguageManager.getInstance().getString(R.string.applied_interest_title);
            default:
                // Unknown status codes produce the literal four-character text "null", not a null
                // reference.
                return "null";
        }
    }

    /**
     * Maps a raw code with no serviceComplete override, so 5 always gives the completed title
     * here.
     */
    public static String getStatusTitle(int type) {
        switch (type) {
            case ACTIVE:
                return LanguageManager.getInstance().getString(R.string.active_jobs_title);
            case COMMITTED:
                return LanguageManager.getInstance().getString(R.string.committed_jobs_title);
            case PENDING:
                return LanguageManager.getInstance().getString(R.string.pending_jobs_title);
            case OPEN:
                return LanguageManager.getInstance().getString(R.string.open_jobs_title);
            case COMPLETED:
                return LanguageManager.getInstance().getString(R.string.completed_jobs_title);
            case DENIED:
                return LanguageManager.getInstance().getString(R.string.denied_jobs_title);
            case CANCELED:
                return LanguageManager.getInstance().getString(R.string.canceled_job_title);
            case INTEREST:
                return LanguageManager.getInstance().getString(R.string.available_interest_title);
            case WAITING_DECISION:
                return LanguageManager.getInstance().getString(R.string.applied_interest_title);
            default:
                return "null";
        }
    }

    /**
     * Maps each status code to a color resource; status must be non-null. Denied and canceled
     * share red, pending and interest share blue, and codes outside the switch use black.
     */
    public int getStatusColor(Resources res) {
        switch (status.type) {
            case ACTIVE:
                return res.getColor(R.color.status_green);
            case COMMITTED:
                return res.getColor(R.color.status_purple);
            case PENDING:
                return res.getColor(R.color.status_blue);
            case OPEN:
                return res.getColor(R.color.status_yellow);
            case COMPLETED:
                // A completed request whose service is not yet complete uses the active green,
                // matching getStatusType and getStatusTitle.
                if (!isServiceComplete())
                    return res.getColor(R.color.status_green);
                else
                    return res.getColor(R.color.status_black);
            case DENIED:
                return res.getColor(R.color.status_red);
            case CANCELED:
                return res.getColor(R.color.status_red);
            case INTEREST:
                return res.getColor(R.color.status_blue);
            case WAITING_DECISION:
                return res.getColor(R.color.apply_orange);
            default:
                return res.getColor(R.color.status_black);
        }
    }

    /**
     * Copies only the status and the three completion and check-in flags from the refresh event;
     * every other field keeps its current value.
     */
    public void update(RequestRefreshEvent event) {
        RequestRefresh requestRefresh = event.getRequestRefresh();
        status = requestRefresh.getStatus();
        requesterComplete = requestRefresh.isRequesterComplete();
        serviceCheckin = requestRefresh.isServiceCheckin();
        serviceComplete = requestRefresh.isServiceComplete();
    }

    private int serviceEta;
    private LatLng requestLocation;

    public void setServiceEta(int serviceEta) {
        this.serviceEta = serviceEta;
    }

    public int getServiceEta() {
        return serviceEta;
    }

    @Override
    public int getWhenType() {
        return whenType;
    }

    @Override
    public void appendRequest(Request request) {

    }

    @Override
    public LatLng getPosition() {
        return getLatLng();
    }

    public void setRequestLocation(LatLng requestLocation) {
        this.requestLocation = requestLocation;
    }

    public LatLng getRequestLocation() {
        return requestLocation;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * With no status yet, a new Status is built first and its name is then taken from
     * getStatusTitle, which reads status.type, so the assignment must happen before the title
     * lookup. With an existing status only the type changes and the old name stays.
     */
    public void setStatusType(int statusType) {
        if (status == null) {
            status = new Status("yellow", statusType, "Open");
            status.name = getStatusTitle();
        } else {
            status.type = statusType;
        }
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setRequestWait(int requestWait) {
        this.requestWait = requestWait;
    }

    Date requestDate;

    public void setRequestDate(DateTime requestDate) {
        // Keeps only the instant of the Joda value; its zone is dropped when stored as a Date.
        this.requestDate = requestDate.toDate();
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    private List<JobSession> jobSessions;

    public List<JobSession> getJobSessions() {
        return jobSessions;
    }

    public void setJobSessions(List<JobSession> jobSessions) {
        this.jobSessions = jobSessions;
    }

    @Override
    public boolean isJob() {
        // A job occurrence needs a jobId different from requestId and a non-zero instance: jobId
        // 10, requestId 10 gives false; jobId 10, requestId 11, jobInstance 3 gives true;
        // jobInstance 0 always gives false.
        return jobId != requestId && jobInstance != 0;
    }

    public void setWhenType(int whenType) {
        this.whenType = whenType;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    @Override
    public int getJobInstanceId() {
        return jobInstance;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isOverlapping() {
        return isOverlapping;
    }

    public void setIsOverlapping(boolean isOverlapping) {
        this.isOverlapping = isOverlapping;
    }

    public void setJobInstanceId(int jobInstance) {
        this.jobInstance = jobInstance;
    }

    public boolean isNowRequest() {
        // whenType 2 is the value getTimeUntilProviderArrives also treats as the immediate case.
        return whenType == 2;
    }

    public void setTargetLocation(TargetLocation targetLocation) {
        this.targetLocation = targetLocation;
    }

    /**
     * Writes serviceComplete, so marking a review as submitted also changes getStatusType for
     * COMPLETED requests from ACTIVE to COMPLETED.
     */
    public void setReviewSubmitted(boolean reviewSubmitted) {
        serviceComplete = reviewSubmitted;
    }

    public boolean isReviewSubmitted() {
        return serviceComplete;
    }

    public void setInterpreterReview(InterpreterReview review) {
        // Storing a review always marks the review submitted and the service complete, even when
        // the review passed in is null.
        this.interpreterReview = review;
        setReviewSubmitted(true);
    }

    public InterpreterReview getInterpreterReview() {
        return interpreterReview;
    }

    public void setAcceptedInterpreter(Interpreter acceptedInterpreter) {
        this.acceptedInterpreter = acceptedInterpreter;
    }

    public Interpreter getAcceptedInterpreter() {
        return acceptedInterpreter;
    }

    public TargetLocation getTargetLocation() {
        return targetLocation;
    }

    public int getDuration() {
        return duration;
    }

    public String getRequesterFirstName() {
        return requesterFirstName;
    }

    public void setRequesterFirstName(String requesterFirstName) {
        this.requesterFirstName = requesterFirstName;
    }

    public String getRequesterLastName() {
        return requesterLastName;
    }

    public void setRequesterLastName(String requesterLastName) {
        this.requesterLastName = requesterLastName;
    }

    public int getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(int requesterId) {
        this.requesterId = requesterId;
    }

    public Interpreter getInterpreter() {
        return interpreter;
    }

    public void setInterpreter(Interpreter interpreter) {
        this.interpreter = interpreter;
    }

    public boolean isServiceComplete() {
        return serviceComplete;
    }

    public void setServiceComplete(boolean serviceComplete) {
        this.serviceComplete = serviceComplete;
    }

    public boolean isServiceCheckin() {
        return serviceCheckin;
    }

    public void setServiceCheckin(boolean serviceCheckin) {
        this.serviceCheckin = serviceCheckin;
    }

    public boolean isBundled() {
        return bundled;
    }

    public void setBundled(boolean bundled) {
        this.bundled = bundled;
    }

    public DateTime getJobStartDate() {
        return jobStartDate;
    }

    public void setJobStartDate(DateTime jobStartDate) {
        this.jobStartDate = jobStartDate;
    }

    public DateTime getJobEndDate() {
        return jobEndDate;
    }

    public void setJobEndDate(DateTime jobEndDate) {
        this.jobEndDate = jobEndDate;
    }

    public boolean isRequesterComplete() {
        return requesterComplete;
    }

    public void setRequesterComplete(boolean requesterComplete) {
        this.requesterComplete = requesterComplete;
    }

    /**
     * Wraps the list in a new ActionAttributes each time, replacing any earlier one.
     */
    public void setActionAttributeList(List<Attribute> attributeList) {
        this.actionAttributes = new ActionAttributes(attributeList);
    }

    public ActionAttributes getActionAttributes() {
        return actionAttributes;
    }

    public void setSubmissionDate(Date submissionDate) {
        this.submissionDate = submissionDate;
    }

    public List<Provider> getProviderList() {
        return providerList;
    }

    public void setProviderList(List<Provider> providerList) {
        this.providerList = providerList;
    }

    public LocalDateTime getLocaleDateTime() {
        // Shifts submissionDate by the device zone's offset taken at the current moment, applied
        // once through plus and again through convertUTCToLocal, reads the local fields, and adds
        // requestWait minutes to get the expiry time.
        DateTime dateTime = new DateTime(submissionDate).plus(DateTimeZone.getDefault().getOffset(System.currentTimeMillis()));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));
        return localeDateTime.plusMinutes(getRequestWait());
    }

    @Override
    public long getTimeTilExpires() {
        // Milliseconds from now until the expiry time built as in getLocaleDateTime; unlike
        // getMaxEtaTime it is not clamped, so it turns negative once expiry has passed.
        DateTime dateTime = new DateTime(submissionDate).plus(DateTimeZone.getDefault().getOffset(System.currentTimeMillis()));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));
        localeDateTime = localeDateTime.plusMinutes(getRequestWait());
        return localeDateTime.toDate().getTime() - System.currentTimeMillis();
    }

    public long getTimeUntilProviderArrives() {
        long timeUntilArrival = 0;
        // For whenType 2 the target is the shifted submission time plus serviceEta minutes, and
        // the result can go negative; otherwise getMaxEtaTime measures the time left until
        // requestDate, clamped at zero.
        if (whenType == 2) {
            //now serviceETA
            DateTime dateTime = new DateTime(submissionDate).plus(DateTimeZone.getDefault().getOffset(System.currentTimeMillis()));
            LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));
            localeDateTime = localeDateTime.plusMinutes(getServiceEta());
            timeUntilArrival = localeDateTime.toDate().getTime() - System.currentTimeMillis();
        } else {
            //not now max ETA
            timeUntilArrival = getMaxEtaTime();
        }
        return timeUntilArrival;
    }

    Date checkinDate;

    public LocalDateTime getCheckInDateTime() {
        // Same double offset shift as getLocaleDateTime, applied to checkinDate with no minutes
        // added.
        DateTime dateTime = new DateTime(checkinDate).plus(DateTimeZone.getDefault().getOffset(System.currentTimeMillis()));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));
        return localeDateTime;
    }

    public DateTime getLocalCheckInDateTime() {
        DateTime dateTime = new DateTime(checkinDate).plus(DateTimeZone.getDefault().getOffset(System.currentTimeMillis()));
        return new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis())).toDateTime();
    }

    public DateTime getLocalLastBreakStartTime() {
        // onBreak must hold text in the yyyy-MM-dd HH:mm pattern; it is parsed in the default zone
        // and then moved by that zone's offset, so a null or differently shaped value makes the
        // parse throw.
        DateTimeFormatter dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
        DateTime dateTime = DateTime.parse(onBreak, dateTimeFormat);
        return new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis())).toDateTime();
    }

    public long getMaxEtaTime() {
        // Time left until the shifted requestDate, with one offset shift and no UTC step; Math.max
        // clamps past times to 0, so a request already due returns 0 rather than a negative value.
        DateTime dateTime = new DateTime(requestDate);
        return Math.max(new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis())).toDate().getTime() - System.currentTimeMillis(), 0);
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String instructions) {
        this.specialInstructions = instructions;
    }

    public void infoPrintStatus() {
        // Debug output only; it dereferences status, so status must be non-null.
        Log.i("Request", "status = " + status.name + " (" + status.type + ")");
        Log.i("Request", "serviceComplete = " + serviceComplete);
        Log.i("Request", "requesterComplete = " + requesterComplete);
    }

    public boolean isSameStatus(Request request, boolean provider) {
        // Compares effective codes through getStatusType on both sides, so a COMPLETED request
        // without service completion matches an ACTIVE one, and either side may gain a default
        // PENDING status. The provider flag does not affect the result.
        return request.getStatusType() == getStatusType();
    }

    public Intent getCalendarItemIntent() {
        // The start is the same device-local shift used by the string getters, and the end adds
        // duration in milliseconds: duration 60 gives 3,600,000 ms after the start.
        DateTime gmtDateTime = new DateTime(requestDate).withZone(DateTimeZone.forID("UTC"));
        LocalDateTime localeDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(gmtDateTime.getMillis()));
        DateTime dateTime = localeDateTime.toDateTime(DateTimeZone.getDefault());

        long startMillis = dateTime.getMillis();
        long endMillis = startMillis + getDuration() * 60 * 1000;

        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        // Opens an editable calendar event through the platform's event item type with begin, end,
        // all-day and title extras; the title uses getAddress, so a missing address reads "N/A".
        calIntent.setType("vnd.android.cursor.item/event");
        calIntent.putExtra("begin_time", startMillis);
        calIntent.putExtra("all_day", false);
        calIntent.putExtra("end_time", endMillis);
        calIntent.putExtra("title", getJobPosition() + " Job at " + getAddress());
        return calIntent;
    }

    public void addToCalendar(int calendarId, Context context) {
        // Calendar insertion and removal are done by the controller; removeFromCalendar keys on
        // requestId, while removeJobFromCalendar uses jobOrderId.
        RequestCalendarController.getInstance().addRequestToCalendar(this, calendarId, context);
    }

    public void removeFromCalendar(Context context) {
        RequestCalendarController.getInstance().removeRequestFromCalendar(requestId, context);
    }

    public void removeJobFromCalendar(Context context) { RequestCalendarController.getInstance().removeJobFromCalendar(jobOrderId, context); }

    public void insertOrUpdateInCalednar(Context context) { RequestCalendarController.getInstance().insertOrUpdateCalendar(this, context); }

    public String getCalendarEventName() {
        // Builds the same "<position> Job at <place>" shape as the intent title, but with the full
        // location name instead of the address.
        if (targetLocation != null && targetLocation.getFullLocationName() != null) {
            return getJobPosition() + " Job at " + targetLocation.getFullLocationName();
        }
        return getJobPosition() + " Job at N/A";
    }

    /**
     * Persists a flat RealmRequest with id, requester, status code, position, date and, when an
     * interpreter is present, its id as the provider id; other fields are not stored.
     */
    public void saveOrUpdate() {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            RealmRequest realmRequest = new RealmRequest();
            realmRequest.setRequesterId(getRequesterId());
            realmRequest.setId(requestId);
            // Reads status.type directly, so a status must be present before saving.
            realmRequest.setStatus(status.type);
            realmRequest.setJobPosition(jobPosition);
            realmRequest.setRequestDate(requestDate);
            if (getInterpreter() != null) {
                realmRequest.setProviderId(getInterpreter().getInterpreterId());
            }
            // copyToRealmOrUpdate inserts a new row or overwrites the row with the same primary
            // key inside one transaction.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(realmRequest));
        } finally {
            // The Realm instance is closed in finally on every path, including a failed
            // transaction.
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Returns the stored status code for the id, or -1 when no row matches.
     */
    public static int getRequestStatus(int id) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            RealmResults<RealmRequest> requestList = realm.where(RealmRequest.class).equalTo("id", id).findAll();
            if (requestList.size() > 0) {
                RealmRequest realmRequest = requestList.first();
                return realmRequest.getStatus();
            }
            return -1;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Rebuilds only id, status, date and job position from the stored row, so every other field
     * keeps its default; returns null when no row matches.
     */
    public static Request getRequestById(int id) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            RealmResults<RealmRequest> requestList = realm.where(RealmRequest.class).equalTo("id", id).findAll();
            if (requestList.size() > 0) {
                RealmRequest realmRequest = requestList.first();
                Request request = new Request();
                request.setRequestId(realmRequest.getId());
                // No status exists on the new object, so this creates one whose name comes from
                // getStatusTitle.
                request.setStatusType(realmRequest.getStatus());
                request.setRequestDate(realmRequest.getRequestDate());
                request.setJobPosition(realmRequest.getJobPosition());
                return request;
            }
            return null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Looks up the break row by requestId and returns the result of copy() on the first match;
     * with no match it returns a new Break for this requestId that is not saved until saveBreak is
     * called.
     */
    public Break getBreak() {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            RealmResults<Break> breakList = realm.where(Break.class).equalTo("requestId", requestId).findAll();
            if (breakList.size() > 0) {
                return breakList.first().copy();
            }
            Break mBreak = new Break();
            mBreak.setRequestId(requestId);
            return mBreak;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Inserts or overwrites the break row by primary key in one transaction and closes Realm
     * afterward.
     */
    public void saveBreak(Break mBreak) {
        Realm realm = null;

        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(mBreak));
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    private int mRating;

    public void setRating(int rating) {
        mRating = rating;
    }

    public int getRating() {
        return mRating;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    public void setJobOrderId(int jobOrderId) {
        this.jobOrderId = jobOrderId;
    }

    public int getJobOrderId() {
        return jobOrderId;
    }

    public void setExternalJobOrderId(String jobOrderId) {
        this.externalOrderId = jobOrderId;
    }

    public String getExternalJobOrderId() {
        return externalOrderId;
    }


    public void setJobDays(List<Integer> jobDays) {
        this.jobDays = jobDays;
    }

    public List<Integer> getJobDays() {
        return jobDays;
    }

    private DateTime jobStartDate;
    private DateTime jobEndDate;

    public String getStartEndTimeString() {
        return getRequestTime() + " - " + getRequestEndTime();
    }

    /**
     * Lists each distinct weekday of the sessions once, in first-seen order, using getDayText on
     * each session date after the same UTC-to-device shift. Sessions on Monday, Wednesday and
     * Monday give "M, W" in an English locale; a null or empty list gives an empty string.
     */
    public String getJobSessionsDays() {
        StringBuilder daysDescription = new StringBuilder();

        if (jobSessions != null && jobSessions.size() > 0) {
            for (JobSession ss : jobSessions) {
                DateTime utcRequestDateTime = new DateTime(ss.getDate()).withZone(DateTimeZone.forID("UTC"));
                LocalDateTime localRequestDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(utcRequestDateTime.getMillis()));

                // Duplicates are detected by searching the text built so far, so a day already in
                // the list is not appended again.
                if (!daysDescription.toString().contains(getDayText(localRequestDateTime.toDateTime()))) {
                    daysDescription.append(getDayText(localRequestDateTime.toDateTime()))
                            .append(", ");
                }
            }

            // drop the trailing separator
            daysDescription.delete(daysDescription.lastIndexOf(", "), daysDescription.length());
        }

        // The trailing ", " was removed above, so the last day has no separator after it.
        return daysDescription.toString();
    }

    /**
     * Joda's e pattern yields ISO weekday numbers 1 (Monday) to 7 (Sunday). Monday, Wednesday and
     * Friday keep one letter of the short day name, while Tuesday, Thursday, Saturday and Sunday
     * keep two to tell them apart from days with the same first letter, so Tue becomes "Tu" and
     * Thu "Th".
     */
    public String getDayText(DateTime dateTime) {
        try {
            switch (dateTime.toString("e")) {
                case "1":
                case "3":
                case "5":
                    return dateTime.toString("E").substring(0, 1);
                case "2":
                case "4":
                case "6":
                case "7":
                    return dateTime.toString("E").substring(0, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return " - ";
        }
        return " - ";
    }

    /**
     * The day letter or letters for this request's own date after the device-zone shift.
     */
    public String getDayText() {
        return getDayText(getLocalRequestDateTime());
    }

    private List<CancelRequestAction> cancelRequestActionList;

    @Override
    public int compareTo(Request another) {
        // Ascending by requestId; Integer.compare avoids the overflow that subtracting two large
        // ids could cause.
        return Integer.compare(requestId, another.requestId);
    }

    public String getOnBreak() {
        return onBreak;
    }

    public void setOnBreak(String onBreak) {
        this.onBreak = onBreak;
    }

    public List<CancelRequestAction> getCancelActions() {
        return cancelRequestActionList;
    }

    /**
     * Returns the first cancel action whose action text matches ignoring case, or null when the
     * list is null or has no match.
     */
    public CancelRequestAction getCancelAction(String action) {
        if (cancelRequestActionList != null) {
            for (CancelRequestAction cancelAction : cancelRequestActionList) {
                if (cancelAction.getAction().equalsIgnoreCase(action)) {
                    return cancelAction;
                }
            }
        }
        return null;
    }

    public void setCancelAction(List<CancelRequestAction> cancelRequestAction) {
        this.cancelRequestActionList = cancelRequestAction;
    }

    public boolean isAdhoc() {
        return adhoc;
    }

    public void setAdhoc(boolean adhoc) {
        this.adhoc = adhoc;
    }

    public DateTime getAdhocStartDate() {
        return adhocStartDate;
    }

    public void setAdhocStartDate(DateTime adhocStartDate) {
        this.adhocStartDate = adhocStartDate;
    }

    public DateTime getAdhocEndtDate() {
        return adhocEndtDate;
    }

    public void setAdhocEndtDate(DateTime adhocEndtDate) {
        this.adhocEndtDate = adhocEndtDate;
    }

    public String getAdhocKeyAttribute() {
        return adhocKeyAttribute;
    }

    public void setAdhocKeyAttribute(String adhocKeyAttribute) {
        this.adhocKeyAttribute = adhocKeyAttribute;
    }

    public String getAdhocLocation() {
        return adhocLocation;
    }

    public void setAdhocLocation(String adhocLocation) {
        this.adhocLocation = adhocLocation;
    }

    public boolean isLongTermAssignment() {
        return isLongTermAssignment;
    }

    public void setIsLongTermAssignment(boolean isLongTermAssignment) {
        this.isLongTermAssignment = isLongTermAssignment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; both sides must change
     * together. Fields not listed here are not carried across a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestId);
        dest.writeInt(jobId);
        dest.writeInt(jobInstance);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAvailable ? 1 : 0));
        dest.writeByte((byte) (applied ? 1 : 0));
        dest.writeParcelable(status, flags);
        dest.writeInt(requestWait);
        dest.writeLong(breakTime);
        dest.writeParcelable(targetLocation, flags);
        dest.writeInt(duration);
        dest.writeString(jobPosition);
        dest.writeInt(whenType);
        dest.writeInt(maxEta);
        dest.writeInt(providerId);
        dest.writeString(rateString);
        dest.writeString(travelExpensesString);
        dest.writeStringArray(specialties);
        dest.writeStringArray(vaccinations);
        dest.writeParcelable(interpreterReview, flags);
        dest.writeParcelable(acceptedInterpreter, flags);
        dest.writeString(requesterFirstName);
        dest.writeString(requesterLastName);
        dest.writeInt(requesterId);
        dest.writeParcelable(interpreter, flags);
        dest.writeByte((byte) (serviceComplete ? 1 : 0));
        dest.writeByte((byte) (serviceCheckin ? 1 : 0));
        dest.writeByte((byte) (requesterComplete ? 1 : 0));
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(zipCode);
        dest.writeParcelable(actionAttributes, flags);
        dest.writeInt(responseTime);
        dest.writeByte((byte) (peopleNetCheckIn ? 1 : 0));
        dest.writeByte((byte) (worknCheckIn ? 1 : 0));
        dest.writeByte((byte) (mobileBreak ? 1 : 0));
        dest.writeString(onBreak);
        dest.writeTypedList(providerList);
        dest.writeString(specialInstructions);
        dest.writeParcelable(requestLocation, flags);
        dest.writeInt(cancelledReason);
        dest.writeInt(serviceEta);
        dest.writeByte((byte) (accepted ? 1 : 0));
        dest.writeInt(mRating);
        dest.writeByte((byte) (bundled ? 1 : 0));
        dest.writeInt(jobOrderId);
        dest.writeString(serviceProviderFirstName);
        dest.writeString(serviceProviderLastName);
        dest.writeTypedList(cancelRequestActionList);
        // The three dates are written as epoch millis, with 0 standing for null; readDate reverses
        // this.
        if (checkinDate != null) {
            dest.writeLong(checkinDate.getTime());
        } else {
            dest.writeLong(0);
        }
        if (requestDate != null) {
            dest.writeLong(requestDate.getTime());
        } else {
            dest.writeLong(0);
        }
        if (submissionDate != null) {
            dest.writeLong(submissionDate.getTime());
        } else {
            dest.writeLong(0);
        }
        // These three come last, so the Parcel constructor must also read them last.
        dest.writeInt(availablePositionCount);
        dest.writeByte((byte) (isShiftless ? 1 : 0));
        dest.writeByte((byte) (isLongTermAssignment ? 1 : 0));
    }

    /**
     * Builds instances through the Parcel constructor; newArray only allocates an empty array of
     * the given size.
     */
    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    @Override
    public Request getRequest() {
        return this;
    }
}
