/*
 * Maps a Bullhorn search record, filled by Gson through the SerializedName keys, onto the
 * BaseJobSearchItem properties that shared job-search code reads. The raw fields keep the response
 * shape. The overrides derive from them the ids, the location parts, the dates as strings and the
 * first category. Location text is built from the address getters, and latLong comes from the base
 * class, not from this record.
 */
package com.velvotia.serveturelibrary.jobsearch.model.bullhorn

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

/**
 * Your Bullhorn search response.
 */
class BHExternalJob : BaseJobSearchItem() {

    var id: Int? = null
    @SerializedName("address") var BHaddress: BHAddress? = null
    @SerializedName("payRate") var BHpayRate: Double = 0.0
    @SerializedName("dateAdded") var dateAdded: Long? = null
    @SerializedName("startDate") var BHstartDate: Long? = null
    @SerializedName("customText1") var customText: String? = null
    @SerializedName("customDate1") var customDate1: Long? = null
    @SerializedName("publicDescription") var publicDescription: String? = null
    // Renamed getter avoids a JVM signature clash with the overridden Categories getter
    @get:JvmName("getCategories_2") var categories: BHCategories? = null
    var dateEnd: Long? = null
    // Renamed getter avoids a JVM signature clash with ClusterItem.getTitle
    @get:JvmName("getTitle_2") var title: String? = null
    var isDeleted = false
    @SerializedName("_score") var score: Double? = null

    /**
     * orderId and jobOrderId both widen the same Int id, so id 42 reports 42L for each, and null
     * when id is absent.
     */
    override val orderId: Long?
        get() = id?.toLong()
    override val jobOrderId: Long?
        get() = id?.toLong()
    override val municipality: String?
        get() = BHaddress?.city
    override val postalCode: String?
        get() = BHaddress?.zip
    override val region: String?
        get() = BHaddress?.state
    override val category: String?
        get() = if (categories?.data?.isEmpty() == true) {
            null
        } else categories?.data?.first()?.name
    /**
     * The raw Long is turned into its digits, not into a formatted date.
     */
    override val dateOrTake: String?
        get() = dateAdded?.toString()
    override val jobDescription: String?
        get() = publicDescription
    override val jobTitle: String?
        get() = title
    /**
     * This is never null, because a record without payRate reports the 0.0 default.
     */
    override val payRate: Double?
        get() = BHpayRate
    override val startDate: String?
        get() = BHstartDate?.toString()
    override val Categories : ArrayList<BHCategory>?
        get() = categories?.data

    override fun getLocationString(): String {
        // Null parts print as "null": city Boston, a null state and zip 02101 give "Boston ,null ,
        // 02101".
        return "$municipality ,$region , $postalCode"
    }

    override val latLong: LatLng? get() {
        return super.baseLatLng
    }
}
