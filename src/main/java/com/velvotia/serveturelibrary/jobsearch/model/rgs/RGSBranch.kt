package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName

/**
 * A branch from the RGS branch search. distance is in miles from the searched point.
 */
data class RGSBranch(
    @SerializedName("Name") val name: String? = null,
    @SerializedName("BrandCode") val brandCode: String? = null,
    @SerializedName("DefaultOwnerId") val defaultOwnerId: Int? = null,
    @SerializedName("Distance") val distance: Double? = null,
    @SerializedName("Location") val location: RGSBranchLocation? = null
) {
    data class RGSBranchLocation(
        @SerializedName("Address") val address: String? = null,
        @SerializedName("City") val city: String? = null,
        @SerializedName("State") val state: String? = null,
        @SerializedName("PostalCode") val postalCode: String? = null,
        @SerializedName("Latitude") val lat: Double? = null,
        @SerializedName("Longitude") val long: Double? = null
    ) {
        /**
         * The parts that are present, joined with ", ".
         */
        val locationString: String
            get() = listOfNotNull(address, city, state, postalCode).joinToString(", ")
    }
}
