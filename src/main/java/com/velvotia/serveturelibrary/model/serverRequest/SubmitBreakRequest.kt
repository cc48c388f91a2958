/*
 * Request body that submits a break action for a request. Latitude, longitude and break time may
 * each be null, and the action is a plain integer code.
 */
package com.velvotia.serveturelibrary.model.serverRequest

import com.google.gson.annotations.SerializedName

class SubmitBreakRequest (
    @SerializedName(value = "request_id")
    val requestId: Int,

    @SerializedName(value = "latitude")
    val latitude: Double?,

    @SerializedName(value = "longitude")
    val longitude: Double?,

    @SerializedName(value = "break_datetime")
    val dateTime: String?,

    @SerializedName(value = "break_action")
    val breakAction: Int,
)
