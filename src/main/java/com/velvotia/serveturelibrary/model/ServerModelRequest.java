/*
 * Maps a server request record, read through Gson field names and @SerializedName keys, and
 * converts it into a Request through createRequest. That method copies plain fields first. It then
 * reads attributes, job dates and sessions, and the request, submission and check-in timestamps,
 * and finally the target location and the values of keyed attributes. Attributes are scanned in
 * three separate passes, and later matches overwrite earlier ones. Parsing runs inside two try
 * blocks, so a failure stops only the rest of its own block; it is recorded to Crashlytics, and
 * the request is still returned.
 */
package com.velvotia.serveturelibrary.model;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.response.BaseResponse;
import com.velvotia.serveturelibrary.model.response.CancelRequestAction;
import com.velvotia.serveturelibrary.model.response.JobSessionsResponse;
import com.velvotia.serveturelibrary.model.targetLocation.StratusTargetLocation;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ServerModelRequest extends BaseResponse {

    private static final String TAG = ServerModelRequest.class.getSimpleName();
    int requestId;
    Status status;
    int type;

    @SerializedName("serv_provider_id")
    int servProciderId;

    String requestDate;

    @SerializedName("request_wait")
    int requestWait;

    String requestTime;
    String submitTime;
    String submitDate;
    @SerializedName("request_break_time")
    long breakTime;
    @SerializedName("on_break")
    private String onBreak;

    @SerializedName("ext_order_id")
    String externalOrderId;

    @SerializedName("job_order_id")
    int jobOrderId;

    @SerializedName("is_long_term_assignment")
    private boolean isLongTermAssignment;

    @SerializedName("available_positions_count")
    private int availablePositionCount;

    public String getOnBreak() {
        return onBreak;
    }

    @SerializedName("mobile_break")
    private boolean mobileBreak;

    @SerializedName("peoplenet_checkin")
    private boolean peopleNetCheckIn;

    public int getRequestId() {
        return requestId;
    }

    public Status getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public int getRequestWait() {
        return requestWait;
    }

    public List<Attribute> getAttributeList() {
        return attributeList;
    }

    @SerializedName("attrib_list")
    List<Attribute> attributeList;

    @SerializedName("job_start_time")
    private String jobStartTime;

    @SerializedName("to_address_line_1")
    String toAddressLine1;
    @SerializedName("to_address_line_2")
    String toAddressLine2;
    String toCity;
    String toState;
    String toCountry;
    String toZipCode;
    String toName;
    double toLatitude;
    double toLongitude;
    double latitude;

    String checkinTime;
    String checkinDate;
    double longitude;

    boolean serviceCheckin;
    boolean serviceComplete;
    boolean requesterComplete;
    int cancelledReason;

    @SerializedName("cancel_action")
    private List<CancelRequestAction> cancelRequestActions;

    List<Provider> providerList;

    List<Attribute> submitAttribs;

    boolean applied;
    boolean bundled;

    int reqUserId;
    String reqFirstName;
    String reqLastName;

    int servUserId;
    String servFirstName;
    String servLastName;

    List<Integer> jobDays;

    @SerializedName("job_start_date")
    private String jobStartDate;
    @SerializedName("job_end_date")
    private String jobEndDate;

    @SerializedName("job_sessions")
    private List<JobSessionsResponse> jobSessions;

    private boolean adhoc;

    int jobId;

    public long getBreakTime() {
        return breakTime;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    @SerializedName("workn_checkin")
    private boolean worknCheckIn;

    int jobInstance;


    /**
     * Builds a new Request on each call and changes none of this object's fields. The formatters
     * are local, so concurrent calls share no parser state.
     */
    public Request createRequest() {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
        // The quoted 'Z' is matched as a literal character, so no offset is read and the text is
        // interpreted in the formatter's default time zone.
        SimpleDateFormat sdfUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        SimpleDateFormat sdfUTC2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Request request = new Request();
        request.setIsLongTermAssignment(this.isLongTermAssignment);
        request.setServiceEta(getRequestWait());
        request.setRequestId(getRequestId());
        request.setJobId(this.jobId);
        request.setJobOrderId(this.jobOrderId);
        request.setExternalJobOrderId(this.externalOrderId);
        request.setJobDays(this.jobDays);
        request.setBundled(this.bundled);
        request.setApplied(this.applied);
        request.setJobInstanceId(this.jobInstance);
        request.setStatus(getStatus());
        request.setPeopleNetCheckIn(this.peopleNetCheckIn);
        request.setWorknCheckIn(this.worknCheckIn);
        request.setMobileBreak(this.mobileBreak);
        request.setServiceProviderFirstName(this.servFirstName);
        request.setServiceProviderLastName(this.servLastName);
        request.setProviderId(this.servProciderId);
        // When mobileBreak is false, the break fields keep whatever default the Request has.
        if (request.isMobileBreak()) {
            request.setBreakTime(breakTime);
            request.setOnBreak(onBreak);
        }


        // First attribute pass. A "location" attribute with a JSON object value fills city, state
        // and zip. A key absent from a later match leaves the earlier value in place.
        if (attributeList != null) {
            for (Attribute attribute : attributeList) {
                if (attribute.name.equalsIgnoreCase("location") && attribute.valueLocation instanceof JsonObject) {
                    if (((JsonObject) attribute.valueLocation).get("city") != null) {
                        // JsonElement.toString gives JSON text, so a string arrives quoted; for
                        // example "\"abc\"" becomes abc after every double quote is removed.
                        String city = (((JsonObject) attribute.valueLocation).get("city").toString()).replaceAll("\"", "");
                        request.setCity(city);
                    }

                    if (((JsonObject) attribute.valueLocation).get("state") != null) {
                        String state = (((JsonObject) attribute.valueLocation).get("state").toString()).replaceAll("\"", "");
                        request.setState(state);
                    }

                    if (((JsonObject) attribute.valueLocation).get("zip_code") != null) {
                        String zipCode = (((JsonObject) attribute.valueLocation).get("zip_code").toString()).replaceAll("\"", "");
                        request.setZipCode(zipCode);
                    }
                }
            }
        }

        try {
            // Date-only values are set first. When sessions exist and jobStartTime is present, the
            // block below replaces them with date-plus-time values.
            if (jobStartDate != null && !jobStartDate.equals(""))
                request.setJobStartDate(new DateTime(sdf2.parse(jobStartDate)));
            if (jobEndDate != null && !jobEndDate.equals(""))
                request.setJobEndDate(new DateTime(sdf2.parse(jobEndDate)));

            if (jobSessions != null && !jobSessions.equals("")) {

                if (jobStartDate != null && !jobStartDate.equals("")) {
                    if (jobStartTime != null && !jobStartTime.equals("")) {
                        // With jobStartTime "08:30:00" this builds "<jobStartDate>T08:30:00Z".
                        // TimeUtil's output must then fit sdfUTC, or the parse throws and the rest
                        // of this try block is skipped.
                        String utcDate = jobStartDate + "T" + jobStartTime + "Z";
                        utcDate = TimeUtil.utcToLocal(utcDate);
                        DateTime dateTime = new DateTime(sdfUTC.parse(utcDate));
                        request.setJobStartDate(dateTime);
                    }
                }

                if (jobEndDate != null && !jobEndDate.equals("")) {
                    if (jobStartTime != null && !jobStartTime.equals("")) {
                        // The end bound is also combined with jobStartTime, so both dates carry
                        // the same clock time.
                        String utcDate = jobEndDate + "T" + jobStartTime + "Z";
                        utcDate = TimeUtil.utcToLocal(utcDate);
                        DateTime dateTime = new DateTime(sdfUTC.parse(utcDate));
                        request.setJobEndDate(dateTime);
                    }
                }

                List<JobSession> sessions = new ArrayList<>();

                // Create appropriate JobSession objects
                if (adhoc) {
                    request.setAdhoc(true);
                    for (JobSessionsResponse sr : jobSessions) {
                        AdhocJobSession jobSession = new AdhocJobSession();
                        jobSession.setRequestId(sr.getRequestId());
                        // A null status throws on unboxing; the catch below then leaves sessions
                        // unset.
                        jobSession.setStatus(new Status(sr.getStatus().intValue()));
                        jobSession.setDate(new DateTime(sdfUTC2.parse(sr.getStartDate())));
                        jobSession.setStartDate(new DateTime(sdfUTC2.parse(sr.getStartDate())));
                        jobSession.setEndDate(new DateTime(sdfUTC2.parse(sr.getEndDate())));
                        jobSession.setKeyAttribute(sr.getKeyAttribute());
                        jobSession.setLocation(sr.getLocation());
                        sessions.add(jobSession);
                    }
                } else {
                    for (JobSessionsResponse sr : jobSessions) {
                        JobSession jobSession = new JobSession();
                        // Regular sessions carry only a date, parsed with sdfUTC, so the text must
                        // end in a literal Z.
                        DateTime dateTime = new DateTime(sdfUTC.parse(sr.getDate()));
                        jobSession.setDate(dateTime);
                        jobSession.setRequestId(sr.getRequestId());
                        jobSession.setStatus(new Status(sr.getStatus().intValue()));
                        sessions.add(jobSession);
                    }
                }

                // sort the job sessions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    sessions.sort(((o1, o2) -> o1.getDate().compareTo(o2.getDate())));

                request.setJobSessions(sessions);
            }
        } catch (Exception e) {
            // Values set before the failure stay on the request. Anything after it, such as the
            // session list, is not set.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        request.setWhenType(getType());

        // A null date or time part turns into the text "null", so parsing throws into the catch
        // below.
        String requestDateTimeString = getRequestDate() + "T" + getRequestTime() + "Z";
        String submitDateTimeString = getSubmitDate() + "T" + getSubmitTime() + "Z";

        try {
            Date requestDateTime = sdfUTC.parse(requestDateTimeString);
            // The request date stays a DateTime in UTC. Because one try covers all three parses, a
            // failure here also skips the submission and check-in dates.
            request.setRequestDate(new DateTime(requestDateTime).withZone(DateTimeZone.UTC));

            Date submitDateTime = sdfUTC.parse(submitDateTimeString);
            // Going through toLocalDateTime drops the zone. The resulting Date therefore shows, in
            // the default zone, the same wall-clock fields that the instant had in UTC.
            request.setSubmissionDate(new DateTime(submitDateTime).withZone(DateTimeZone.UTC).toLocalDateTime().toDate());

            if (checkinDate != null) {
                Log.d("Time Worked", "checkinDate " + checkinDate.toString());
                // Parsed as "date time" with minute precision; a null checkinTime yields "...
                // null", which throws.
                Date checkinDateTime = sdf.parse(checkinDate + " " + checkinTime);
                request.setCheckinDate(new DateTime(checkinDateTime).withZone(DateTimeZone.UTC).toLocalDateTime().toDate());
            }
        } catch (Exception e) {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.recordException(e);
            // Both composed strings are logged so that the failing input can be seen next to the
            // exception.
            firebaseCrashlytics.log("E/Exception: Date Time parsing exception. Request DateTime: "
                    + requestDateTimeString + " Submission DateTime: " + submitDateTimeString);
        }

        request.setRequestWait(getRequestWait());
        if (getAttributeList() != null) {
            MeetingPlace meetingPlace = null;
            StratusLocation location = null;
            // A "place" attribute with a null value clears this flag, so the loop stops waiting
            // for a place. For example, with [place(null), location(X)] the flag drops at the
            // first item and the loop breaks at the second.
            boolean searchingForPlace = true;
            for (Attribute attribute : getAttributeList()) {
                if (attribute.getName().equalsIgnoreCase("place")) {
                    meetingPlace = attribute.getValuePlace();
                    if (meetingPlace == null) {
                        searchingForPlace = false;
                    }
                }
                if (attribute.getName().equalsIgnoreCase("location")) {
                    location = attribute.getValueLocation();
                }
                if (location != null && (meetingPlace != null || !searchingForPlace)) {
                    break;
                }
            }
            // Built even when location or meetingPlace is still null.
            request.setTargetLocation(new StratusTargetLocation(location, meetingPlace));

            // When the JSON has no coordinates, both doubles stay at their default of 0.
            request.setRequestLocation(new LatLng(latitude, longitude));

            for (Attribute attribute : getAttributeList()) {
                // The key attribute name is configurable; fall back to the language attribute
                String keyAttribute = Config.getInstance().keyAttribute();
                if (keyAttribute == null) {
                    keyAttribute = "to_language";
                }

                if (attribute.getName().equalsIgnoreCase(keyAttribute)) {
                    request.setJobPosition(getJobPositionFromAttribute(attribute));
                }
                if (attribute.getName().equalsIgnoreCase("max_eta")) {
                    request.setMaxEta(attribute.getValueCount());
                }
                // This is a case-sensitive substring match, so any name containing "instruction"
                // counts, and the last match wins.
                if (attribute.getName().contains("instruction")) {
                    request.setSpecialInstructions(attribute.getValueText());
                }
                if (attribute.getName().equalsIgnoreCase("service_eta")) {
                    // Overrides the requestWait value set as serviceEta at the top of the method.
                    request.setServiceEta(attribute.getValueCount());
                }
                if (attribute.getName().equalsIgnoreCase("duration")) {
                    request.setDuration(attribute.getValueCount());
                }
                if (attribute.getName().equalsIgnoreCase("shiftless_flag")) {
                    List<ListChoice> listChoices = attribute.getValueList();
                    if (listChoices != null && !listChoices.isEmpty()) {
                        // parseBoolean gives true only for "true" in any case; any other name
                        // gives false.
                        request.setShiftless(Boolean.parseBoolean(listChoices.get(0).name));
                    }
                }
            }
        }

        Interpreter interpreter = new Interpreter();
        interpreter.setName(Config.getInstance().keyProfession());
        interpreter.setFirstName(servFirstName);
        interpreter.setLastName(servLastName);
        // The interpreter is attached only when servUserId is non-zero, which includes when the
        // field was absent from the JSON.
        if (servUserId != 0) {
            interpreter.setId(servUserId);
            request.setInterpreter(interpreter);
        }

        // Submitted attributes come first, then the request attributes. Duplicates are kept.
        List<Attribute> attributes = new ArrayList<>();
        if (submitAttribs != null) {
            attributes.addAll(submitAttribs);
        }

        if (getAttributeList() != null) {
            attributes.addAll(getAttributeList());
        }

        request.setActionAttributeList(attributes);

        request.setProviderList(this.providerList);
        request.setServiceComplete(this.serviceComplete);
        request.setRequesterComplete(this.requesterComplete);
        request.setRequesterId(this.reqUserId);
        request.setRequesterFirstName(this.reqFirstName);
        request.setRequesterLastName(this.reqLastName);
        request.setCancelledReason(this.cancelledReason);
        request.setCancelAction(this.getCancelRequestActions());
        request.setAvailablePositionCount(this.availablePositionCount);

        return request;
    }

    /**
     * Returns the name of the last selected choice for "single_list", or valueText for "text". Any
     * other type, or no selection, gives an empty string. A null type throws, because switching on
     * a null String does.
     */
    private String getJobPositionFromAttribute(Attribute attribute) {
        String jobPosition = "";
        switch (attribute.type) {
            case "single_list":
                List<ListChoice> choices = attribute.getValueList();
                if (choices != null && !choices.isEmpty()) {
                    for (ListChoice listChoice : choices) {
                        if (listChoice.isSelected()) {
                            jobPosition = listChoice.getName();
                        }
                    }
                }
                break;
            case "text":
                if (attribute.valueText != null) {
                    jobPosition = attribute.valueText;
                }
                break;
        }
        return jobPosition;
    }

    public List<CancelRequestAction> getCancelRequestActions() {
        return cancelRequestActions;
    }


}
