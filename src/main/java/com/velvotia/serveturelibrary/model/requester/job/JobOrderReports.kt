package com.velvotia.serveturelibrary.model.requester.job

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.model.Status

/**
 * One job order of the requester's jobs report. Dates are "yyyy-MM-dd", times "HH:mm:ss", both
 * UTC; type is the when-type of the job.
 */
class JobOrderReports(
    @SerializedName("job_order_id")
    val jobOrderId: Int,
    @SerializedName("job_name")
    val jobName: String?,
    @SerializedName("key_attrib")
    val keyAttrib: String?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("status")
    val status: Status?,
    @SerializedName("job_submit_date")
    val jobSubmitDate: String?,
    @SerializedName("job_start_date")
    val jobStartDate: String,
    @SerializedName("job_end_date")
    val jobEndDate: String,
    @SerializedName("job_start_time")
    val jobStartTime: String?,
    @SerializedName("job_end_time")
    val jobEndTime: String?,
    @SerializedName("next_shift")
    val nextShift: String?,
    @SerializedName("current_worker_count")
    val currentWorkerCount: Int,
    @SerializedName("total_worker_count")
    val totalWorkerCount: Int,
    @SerializedName("requester_first_name")
    val requesterFirstName: String?,
    @SerializedName("requester_last_name")
    val requesterLastName: String?
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readParcelable(Status::class.java.classLoader),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(jobOrderId)
        parcel.writeString(jobName)
        parcel.writeString(keyAttrib)
        parcel.writeValue(type)
        parcel.writeParcelable(status, flags)
        parcel.writeString(jobSubmitDate)
        parcel.writeString(jobStartDate)
        parcel.writeString(jobEndDate)
        parcel.writeString(jobStartTime)
        parcel.writeString(jobEndTime)
        parcel.writeString(nextShift)
        parcel.writeInt(currentWorkerCount)
        parcel.writeInt(totalWorkerCount)
        parcel.writeString(requesterFirstName)
        parcel.writeString(requesterLastName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<JobOrderReports> {
        override fun createFromParcel(parcel: Parcel): JobOrderReports = JobOrderReports(parcel)

        override fun newArray(size: Int): Array<JobOrderReports?> = arrayOfNulls(size)
    }
}
