/*
 * Gson reads the JSON key en_US into enUS, the localized text.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

import com.google.gson.annotations.SerializedName

data class Localized(
    @SerializedName("en_US")
    val enUS: String
)
