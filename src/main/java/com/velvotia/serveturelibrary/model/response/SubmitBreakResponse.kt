/*
 * Holds a break request's outcome: message, success flag and request_break_time.
 */
package com.velvotia.serveturelibrary.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
class SubmitBreakResponse(
    var message: String? = null,
    var success: Boolean = false,
    @SerializedName("request_break_time")
    var requestBreakTime: Int = 0
)
