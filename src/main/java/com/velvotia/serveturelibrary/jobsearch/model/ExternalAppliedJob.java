/*
 * Holds one externally applied job as Gson maps it from JSON, and serves it through the
 * BaseJobSearchItem getters so it can be shown with other job items. The two raw timestamp
 * strings, startDate and statusActionDate, become display text on each call. Each is parsed with
 * Joda-Time, passed through the device's default zone, and formatted as a date ("MMM dd, yyyy") or
 * a clock time ("h:mm aa").
 */
package com.velvotia.serveturelibrary.jobsearch.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

public class ExternalAppliedJob extends BaseJobSearchItem {

	@SerializedName("candidateId")
	public long candidateId;

	@SerializedName("orderId")
	public long orderId;

	@SerializedName("jobTitle")
	public String jobTitle;

	public String location;

	public String startDate;

	@SerializedName("statusActionDate")
	private String statusActionDate;

	@SerializedName("candidateStatusId")
	public int candidateStatusId;

	@Override
	public Long getOrderId() {
		return orderId;
	}

	/**
	 * Both order-id getters return the same orderId, autoboxed to Long.
	 */
	@Override
	public Long getJobOrderId() {
		return orderId;
	}

	@Override
	public String getJobTitle() {
		return jobTitle;
	}

	@Override
	public String getLocationString() {
		return location;
	}

	/**
	 * Returns the formatted start date, not the raw string, so a null startDate shows as "Now".
	 */
	@Override
	public String getDateOrTake() {
		return getStartDate();
	}

	@Override
	public Long getCandidateId() {
		return candidateId;
	}

	public String getRequestDateString() {
		String time = "Now";
		// A missing date returns the placeholder "Now" and is never parsed.
		if (null == statusActionDate)
			return time;

		// Joda reads the string as an ISO date-time and throws IllegalArgumentException if it
		// can't parse it.
		DateTime dateTime = new DateTime(statusActionDate).withZone(DateTimeZone.forID("UTC"));

		LocalDateTime localDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));

		DateTime localTime = localDateTime.toDateTime(DateTimeZone.getDefault());

		// The pattern gives an abbreviated month, a two-digit day and a four-digit year, in the
		// default locale.
		time = localTime.toString("MMM dd, yyyy");

		return time;
	}

	public String getRequestTime() {
		String time = "";
		DateTime dateTime = new DateTime(statusActionDate).withZone(DateTimeZone.forID("UTC"));

		LocalDateTime localDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));

		DateTime localTime = localDateTime.toDateTime(DateTimeZone.getDefault());

		// "h:mm aa" gives a 12-hour clock with no leading zero on the hour, followed by the AM/PM
		// marker.
		time = localTime.toString("h:mm aa");

		return time;
	}

	@Override
	public String getStartDate() {
		String time = "Now";
		if (null == startDate)
			return time;

		DateTime dateTime = new DateTime(startDate).withZone(DateTimeZone.forID("UTC"));

		LocalDateTime localDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));

		DateTime localTime = localDateTime.toDateTime(DateTimeZone.getDefault());

		time = localTime.toString("MMM dd, yyyy");

		return time;
	}

	/**
	 * Uses the same conversion as getStartDate but keeps only the clock time.
	 */
	public String getStartTime() {
		String time = "Now";

		DateTime dateTime = new DateTime(startDate).withZone(DateTimeZone.forID("UTC"));

		LocalDateTime localDateTime = new LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(dateTime.getMillis()));

		DateTime localTime = localDateTime.toDateTime(DateTimeZone.getDefault());

		time = localTime.toString("h:mm aa");

		return time;
	}
}
