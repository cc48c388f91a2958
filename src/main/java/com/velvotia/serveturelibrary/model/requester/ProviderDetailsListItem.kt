package com.velvotia.serveturelibrary.model.requester

import com.velvotia.serveturelibrary.model.requester.pools.PoolProviderDetails

/**
 * A row of the worker pick list. isSelected marks a picked worker, isVisible whether the row
 * passes the chosen pool; city is filled in later by reverse geocoding latitude/longitude.
 */
class ProviderDetailsListItem(details: PoolProviderDetails) {

    val userId: Int = details.userId ?: 0
    val providerId: Int = details.providerId
    val name: String = listOfNotNull(details.firstName, details.lastName).joinToString(" ")
    val rating: Double = details.averageRating
    var profileUrl: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var city: String = ""
    var isSelected: Boolean = false
    var isVisible: Boolean = true

    fun shouldShow(): Boolean = isVisible
}
