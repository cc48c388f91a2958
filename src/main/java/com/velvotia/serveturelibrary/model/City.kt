package com.velvotia.serveturelibrary.model

/**
 * A city of the job search filter. latitude and longitude stay 0.0 until the city is geocoded.
 */
data class City(
    var name: String,
    var region: String? = null,
    var postalCode: String? = null,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0,
    var selected: Boolean = false
)
