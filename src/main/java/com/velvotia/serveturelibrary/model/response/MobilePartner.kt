/*
 * Holds a partner's ID and name plus an optional partner_info map of string-keyed values.
 */
package com.velvotia.serveturelibrary.model.response

import com.google.gson.annotations.SerializedName

class MobilePartner(
    @SerializedName("partner_id")
    val partnerId: Int,
    @SerializedName("partner_name")
    val partnerName: String,
    @SerializedName("partner_info")
    val partnerInfo: HashMap<String, Any>? = null
)
