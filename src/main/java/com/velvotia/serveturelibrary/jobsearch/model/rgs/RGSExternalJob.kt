/*
 * Maps an RGS job search record from Gson onto BaseJobSearchItem so that shared job-search code
 * can read it like other sources. Both ids come from eRecruitId, and the region comes from the
 * nested state/province name. Coordinates become a LatLng only when both are present, and the
 * location text joins city, region and postal code.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem

class RGSExternalJob : BaseJobSearchItem() {

    @SerializedName("Id") var id: String? = null
    // Renamed getter avoids a JVM signature clash with ClusterItem.getTitle
    @SerializedName("Title") @get:JvmName("getTitle_2") var title: String? = null
    @SerializedName("Description") var RGSdescription: String? = null
    @SerializedName("Latitude") var latitude: Double? = null
    @SerializedName("Longitude") var longitude: Double? = null
    @SerializedName("BrandCode") var RGSbrandCode: String? = null
    @SerializedName("PrimaryOwnerId") var RGSprimaryOwnerId: Int? = null
    @SerializedName("City") var city: String? = null
    @SerializedName("StateProvince") var stateProvince: RGSStateProvince? = null
    @SerializedName("PostalCode") var RGSpostalCode: String? = null
    @SerializedName("WebSalaryLow") var RGSpayRate: Double? = null
    @SerializedName("ERecruitId") var eRecruitId: Int? = null
    @SerializedName("Department") var department: RGSDepartment? = null

    var extraFieldsForFilters: Map<String, String>? = null

    /**
     * Uses [eRecruitId] to track the order.
     */
    override val orderId: Long?
        get() = eRecruitId?.toLong()

    /**
     * This matches orderId, so eRecruitId 1234 gives 1234L for both.
     */
    override val jobOrderId: Long?
        get() = eRecruitId?.toLong()

    override val municipality: String?
        get() = city

    override val postalCode: String?
        get() = RGSpostalCode

    override val jobDescription: String?
        get() = RGSdescription

    /**
     * This is null when stateProvince is missing; only its name is exposed.
     */
    override val region: String?
        get() = stateProvince?.name

    override val payRate: Double?
        get() = RGSpayRate

    override val jobTitle: String?
        get() = title

    /**
     * brandCode, primaryOwnerId and RGSDepartment pass the raw fields through unchanged.
     */
    override val brandCode: String?
        get() = RGSbrandCode

    override val primaryOwnerId: Int?
        get() = RGSprimaryOwnerId

    override val RGSDepartment: RGSDepartment?
        get() = department

    override val latLong: LatLng? get() {
        // Each elvis returns null from the getter early. A record lacking either coordinate
        // therefore has no LatLng, never a partial one.
        return LatLng(latitude?.toDouble() ?: return null, longitude?.toDouble() ?: return null)
    }

    override fun getLocationString(): String {
        // Denver, a region named Colorado, and 80202 give "Denver ,Colorado ,80202". Missing parts
        // print as "null".
        return "$municipality ," +
                "$region ," +
                postalCode
    }
}
