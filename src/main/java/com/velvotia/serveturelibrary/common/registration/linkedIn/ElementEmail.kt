/*
 * Gson maps the JSON key handle~ to elementHandle and the plain key handle to the handle string.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

import com.google.gson.annotations.SerializedName

data class ElementEmail(
    @SerializedName("handle~")
    val elementHandle: Handle,
    val handle: String
)
