/*
 * Static helpers that read values out of profile field lists and JSON objects, convert times and
 * durations, build a request body map, check for a local JPEG, and turn requests and external job
 * records into list items for display. The methods share no state; each reads only its arguments
 * and returns a new value.
 */
package com.velvotia.serveturelibrary.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.jobsearch.model.ExternalAppliedJob;
import com.velvotia.serveturelibrary.jobsearch.model.ExternalJob;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.model.response.ProfileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ModelUtil {

    /**
     * Finds the first entry whose name matches propName ignoring case and returns its data as a
     * string; a JSON null value and no match at all both give an empty string.
     */
    public static String getTextFieldFromProfileInfo(List<ProfileInfo> profileInfoList, String propName) {
        for (ProfileInfo profileInfo: profileInfoList) {
            if (profileInfo.getName().equalsIgnoreCase(propName)) {
                JsonElement element = profileInfo.getData();
                if (element.isJsonNull()) return "";

                return element.getAsString();
            }
        }

        return "";
    }

    /**
     * Scans every entry with a matching name, not just the first, and returns the name of the
     * first selected choice found; if no matching entry has a selected choice, the result is an
     * empty string.
     */
    public static String getSingleListFieldFromProfileInfo(List<ProfileInfo> profileInfoList, String propName) {
        for (ProfileInfo profileInfo: profileInfoList) {
            if (profileInfo.getName().equalsIgnoreCase(propName)) {
                List<ListChoice> choiceList = profileInfo.getChoiceList();
                for (ListChoice choice: choiceList) {
                    if (choice.isSelected()) {
                        return choice.getName();
                    }
                }
            }
        }

        return "";
    }

    /**
     * Returns a new list holding all choices of the first matching entry, selected or not, so
     * adding to or removing from it leaves the entry's own list alone; null, unlike the empty
     * string of the two methods above, means no entry matched.
     */
    public static List<ListChoice> getMultiListFieldFromProfileInfo(List<ProfileInfo> profileInfoList, String propName) {
        for (ProfileInfo profileInfo: profileInfoList) {
            if (profileInfo.getName().equalsIgnoreCase(propName)) {
                List<ListChoice> choiceList = new ArrayList<ListChoice>();
                choiceList.addAll(profileInfo.getChoiceList());
                return choiceList;
            }
        }

        return null;
    }

    public static JsonElement getJsonDataElement(JsonObject jsonObject) {
        Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry: set) {
            String key = entry.getKey();
            // This is a substring test, so a key such as "value" or "default_value" matches; the
            // first such key in the object's iteration order wins, and the result is null if none
            // matches.
            if (key.contains("value")) {
                return entry.getValue();
            }
        }

        return null;
    }

    public static DateTime convertZuluTimeToLocal(Date date) {
        // Keeps the UTC wall-clock fields and reads them again in the default time zone: with the
        // zone at UTC+2, an instant of 12:00 UTC becomes 12:00 local, which is 10:00 UTC.
        return new DateTime(date).withZone(DateTimeZone.forID("UTC")).toLocalDateTime().toDateTime();
    }

    public static Map<String, Integer> getMapBody(int requestId) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("request_id", requestId);
        return map;
    }

    public static int millisLeftToMinutes(long millis) {
        // Integer division truncates toward zero, so 119999 ms gives 1 and -59999 ms gives 0.
        return (int) (millis / 60000);
    }

    public static boolean uriImageExists(Context context, Uri uri) {
        if (uri != null) {
            // Treats the URI's path as a local file path; a null URI gives false, and the name
            // test is case-sensitive, so a file ending in .JPG also gives false.
            File imageFile = new File(uri.getPath());
            return (imageFile.exists() && imageFile.isFile() && imageFile.getName().endsWith(".jpg"));
        }

        return false;
    }

    /**
     * Builds the display list in input order, grouping job requests by job and instance while
     * passing other requests through unchanged.
     */
    public static List<AvailableListItem> createJobRequestList(List<Request> requests) {
        List<AvailableListItem> items = new ArrayList<AvailableListItem>();

        for (int i = 0; i < requests.size(); i++) {
            Request request = requests.get(i);
            if (request.isJob()) {
                boolean append = false;
                for (int j = 0; j < items.size(); j++) {
                    AvailableListItem item = items.get(j);
                    // A job request joins every existing item with the same job id and job
                    // instance id; only when none matches does it start a new Job item, so
                    // requests for one job instance are grouped under the entry created for the
                    // first of them.
                    if (item.getJobId() == request.getJobId() && item.getJobInstanceId() == request.getJobInstanceId()) {
                        items.get(j).appendRequest(request);
                        append = true;
                    }
                }

                if (!append) {
                    items.add(new Job(request));
                }
            } else {
                // Requests that are not jobs are added as they are, each as its own item.
                items.add(request);
            }
        }

        return items;
    }

    /**
     * The start date comes from the start record; the title, order id and location come from the
     * completion record, and the candidate id is the one passed in. The location is built as
     * "municipality, region", for example "Springfield, IL".
     */
    public static AvailableListItem createExternalAppliedJob(ExternalJob externalJobStart, ExternalJob externalJobComplete, Long userCandidateId) {
        ExternalAppliedJob appliedJob = new ExternalAppliedJob();
        appliedJob.startDate = externalJobStart.getStartDate();
        appliedJob.jobTitle = externalJobComplete.getJobTitle();
        appliedJob.orderId = externalJobComplete.getTWjobOrderId();
        appliedJob.location = externalJobComplete.getTWaddress().getMunicipality() + ", " + externalJobComplete.getTWaddress().getRegion();
        appliedJob.candidateId = userCandidateId;
        return appliedJob;
    }
}
