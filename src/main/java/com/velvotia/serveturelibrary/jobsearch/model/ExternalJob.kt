/*
 * Maps a job posting from JSON (via Gson field names) onto the read-only properties of
 * BaseJobSearchItem. Municipality, region and postal code prefer the nested address object and
 * fall back to the flat JSON fields. The setters for title, start date, pay rate and distance
 * write into the same backing fields the getters read, so an override shows at once; pay rate and
 * distance ignore null. Three date methods parse the stored ISO strings with Joda and render them
 * in the device's default zone.
 */
package com.velvotia.serveturelibrary.jobsearch.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.util.DateUtil
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

open class ExternalJob(): BaseJobSearchItem() {

    @SerializedName("jobBoardUrl")
    var TWjobBoardUrl: String? = ""

    @SerializedName("municipality")
    private var TWmunicipality: String? = ""
    override val municipality: String? get() {
        // The flat value is used when there is no address or the address has no municipality.
        return this.TWaddress?.municipality ?: TWmunicipality
    }

    @SerializedName("region")
    private var TWregion: String? = ""
    override val region: String? get() {
        return this.TWaddress?.region ?: this.TWregion
    }

    @SerializedName("category")
    private var TWcategory: String? = ""
    override val category: String? get() {
        return this.TWcategory
    }

    @SerializedName("dateOrderTaken")
    private var TWdateOrderTaken: String? = ""
    override val dateOrTake: String? get() {
        return this.TWdateOrderTaken
    }

    @SerializedName("jobDescription")
    private var TWjobDescription: String? = ""
    override val jobDescription: String? get() {
        return this.TWjobDescription
    }

    @SerializedName("jobTitle")
    private var TWjobTitle: String? = ""
    override val jobTitle: String? get() {
        return this.TWjobTitle
    }

    @SerializedName("payRate")
    private var TWpayRate: Double = 0.0
    /**
     * Declared nullable for the base type, but the backing field is a non-null Double, so an
     * absent JSON value yields 0.0.
     */
    override val payRate: Double? get() {
        return this.TWpayRate
    }

    @SerializedName("postalCode")
    private var TWpostalCode: String? = null
        set(postalCode) {
            // Keeps only the text before the first hyphen, e.g. "12345-6789" becomes "12345"; null
            // stays null.
            field = postalCode?.split("-")?.get(0)
        }


    override val postalCode: String? get() {
        // Same precedence as municipality: the address's postal code wins when present.
        return this.TWaddress?.postalCode ?: TWpostalCode
    }

    @SerializedName("jobOrderId")
    var TWjobOrderId: Long = 0
    override val jobOrderId: Long get() {
        return this.TWjobOrderId
    }

    @SerializedName("orderType")
    var TWorderType: String? = ""

    @SerializedName("jobOrderType")
    var TWjobOrderType: String? = ""

    @SerializedName("startDate")
    private var TWstartDate: String? = ""
    override val startDate: String? get() {
        return this.TWstartDate
    }

    @SerializedName("branchName")
    var TWbranchName: String? = ""

    @SerializedName("distance")
    var TWdistance: Int = 0
    override val distance: Int get() {
        return this.TWdistance
    }

    @SerializedName("orderId")
    var TWorderId: Long = 0
    override val orderId: Long get() {
        return this.TWorderId
    }

    @SerializedName("payFrequency")
    var TWpayFrequency: String? = ""

    @SerializedName("address")
    var TWaddress: ExternalJobsAddress? = null

    /**
     * Defaults to a list holding one empty string, not an empty list.
     */
    @SerializedName("skills")
    var TWskills: ArrayList<String>? = arrayListOf("")


    override val latLong: LatLng? get() {
        // The position comes from baseLatLng on the parent rather than from the address.
        return baseLatLng
    }



    override fun setJobTitle(title: String?) {
        this.TWjobTitle = title
    }

    override fun setStartDate(date: String?) {
        this.TWstartDate = date
    }

    /**
     * A null pay rate is ignored and the previous value kept, so payRate never returns null.
     */
    override fun setPayRate(payRate: Double?) {
        if (payRate != null) {
            this.TWpayRate = payRate
        }
    }

    override fun getLocationString(): String? {
        // Null parts are concatenated as the text "null"; e.g. "Springfield", "IL", "62701" gives
        // "Springfield ,IL , 62701".
        return municipality +" ," + region + " , " + postalCode
    }

    override fun setDistance(distance: Int?) {
        // A null distance keeps the previous value, which starts at 0.
        if (distance != null) {
            this.TWdistance = distance
        }
    }

    /**
     * The stored string goes through Joda's ISO conversion, so text that is not ISO 8601 throws
     * and null gives the current time. The result uses DateUtil.getTinyDatePattern() in the device's
     * default zone.
     */
    fun getJobDateString(): String {
        var dt = DateTime(TWdateOrderTaken).withZone(DateTimeZone.forID("UTC"))
        val tz = DateTimeZone.getDefault()
        val hoursOffsetInMillis = tz.convertUTCToLocal(dt.millis)
        val jobDate = LocalDateTime(hoursOffsetInMillis)
        val dtdef = jobDate.toDateTime(DateTimeZone.getDefault())
        return dtdef.toString(DateUtil.getTinyDatePattern())
    }

    fun getJobStartDate(): String {
        // Same conversion and pattern as getJobDateString, applied to the start date; a null start
        // date gives the current time.
        var dt = DateTime(TWstartDate).withZone(DateTimeZone.forID("UTC"))
        val tz = DateTimeZone.getDefault()
        val hoursOffsetInMillis = tz.convertUTCToLocal(dt.millis)
        val jobDate = LocalDateTime(hoursOffsetInMillis)
        val dtdef = jobDate.toDateTime(DateTimeZone.getDefault())
        return dtdef.toString(DateUtil.getTinyDatePattern())
    }


    fun getJobTime(): String {
        // Same parse and zone conversion on the order-taken date, but formatted as hour, minutes
        // and AM/PM marker, e.g. "3:05 PM".
        var dt = DateTime(TWdateOrderTaken).withZone(DateTimeZone.forID("UTC"))
        val tz = DateTimeZone.getDefault()
        val hoursOffsetInMillis = tz.convertUTCToLocal(dt.millis)
        val jobDate = LocalDateTime(hoursOffsetInMillis)
        val dtdef = jobDate.toDateTime(DateTimeZone.getDefault())
        return dtdef.toString("h:mm aa")
    }

}
