/*
 * Holds one time-sheet request, which Gson fills from the JSON keys named in SerializedName and
 * which Android passes between components as a Parcelable. writeToParcel and the Parcel
 * constructor work as a pair: every field is written and read back in the same fixed order.
 * Strings go through writeString/readString, and nullable Int and Boolean values go through
 * writeValue/readValue. CREATOR's createFromParcel calls that constructor. requestDateAndTime is
 * always rebuilt from requestDate and requestTime by its getter.
 */
package com.velvotia.serveturelibrary.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class TimeSheetRequest() : Parcelable {

    @SerializedName("status")
    var status: String? = null

    @SerializedName("worker_rating")
    var workerRating: Int? = null

    @SerializedName("verified")
    var verified: Boolean? = null

    @SerializedName("job_id")
    var jobId: Int? = null

    @SerializedName("request_date")
    var requestDate: String? = null

    @SerializedName("checkin_time")
    var checkinTime: String? = null

    @SerializedName("break_total_time")
    var breakTotalTime: Int? = null

    @SerializedName("job_instance")
    var jobInstance: Int? = null

    @SerializedName("duration")
    var duration: Int? = null

    @SerializedName("checkin_date")
    var checkinDate: String? = null

    @SerializedName("key_attribute")
    var keyAttribute: String? = null

    @SerializedName("checkout_time")
    var checkoutTime: String? = null

    @SerializedName("worker_name")
    var workerName: String? = null

    @SerializedName("request_id")
    var requestId: Int? = null

    @SerializedName("checkout_date")
    var checkoutDate: String? = null

    @SerializedName("request_total_time")
    var requestTotalTime: Int? = null

    @SerializedName("request_time")
    var requestTime: String? = null

    @SerializedName("worker_user_id")
    var workerUserId: Int? = null

    // request date and request time joined by a space, as they are when it is read
    var requestDateAndTime : String
        get() = "$requestDate $requestTime"

    /**
     * this() runs the init block first. The final read keeps the parcel's order; the getter joins
     * the fields read before it.
     */
    constructor(parcel: Parcel) : this() {
        // Reads must follow writeToParcel's order exactly; moving or dropping one line shifts
        // every later value onto the wrong field.
        status = parcel.readString()
        // readValue gives the boxed value, or null where null was written, and as? turns any other
        // type into null instead of throwing.
        workerRating = parcel.readValue(Int::class.java.classLoader) as? Int
        verified = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        jobId = parcel.readValue(Int::class.java.classLoader) as? Int
        requestDate = parcel.readString()
        checkinTime = parcel.readString()
        breakTotalTime = parcel.readValue(Int::class.java.classLoader) as? Int
        jobInstance = parcel.readValue(Int::class.java.classLoader) as? Int
        duration = parcel.readValue(Int::class.java.classLoader) as? Int
        checkinDate = parcel.readString()
        keyAttribute = parcel.readString()
        checkoutTime = parcel.readString()
        workerName = parcel.readString()
        requestId = parcel.readValue(Int::class.java.classLoader) as? Int
        checkoutDate = parcel.readString()
        requestTotalTime = parcel.readValue(Int::class.java.classLoader) as? Int
        requestTime = parcel.readString()
        workerUserId = parcel.readValue(Int::class.java.classLoader) as? Int
        // The getter always returns a non-null string, so writeToParcel writes one here; a parcel
        // holding null at this slot makes !! throw NullPointerException.
        requestDateAndTime = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeValue(workerRating)
        parcel.writeValue(verified)
        parcel.writeValue(jobId)
        parcel.writeString(requestDate)
        parcel.writeString(checkinTime)
        parcel.writeValue(breakTotalTime)
        parcel.writeValue(jobInstance)
        parcel.writeValue(duration)
        parcel.writeString(checkinDate)
        parcel.writeString(keyAttribute)
        parcel.writeString(checkoutTime)
        parcel.writeString(workerName)
        parcel.writeValue(requestId)
        parcel.writeString(checkoutDate)
        parcel.writeValue(requestTotalTime)
        parcel.writeString(requestTime)
        parcel.writeValue(workerUserId)
        // Writes the getter's result: requestDate "d" and requestTime "t" give "d t", and both
        // null give "null null".
        parcel.writeString(requestDateAndTime)
    }

    /**
     * 0 declares that the flattened fields hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion compiles to the static CREATOR field that the Android
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<TimeSheetRequest> {
        override fun createFromParcel(parcel: Parcel): TimeSheetRequest {
            return TimeSheetRequest(parcel)
        }

        override fun newArray(size: Int): Array<TimeSheetRequest?> {
            // Every slot starts null for the caller to fill.
            return arrayOfNulls(size)
        }
    }

    /**
     * Gives the property's field a first value; the getter never reads it.
     */
    init {
        // Both fields are still null here, so the stored value is "null null".
        requestDateAndTime = "$requestDate $requestTime"
    }
}
