/*
 * Carries one pool record decoded from JSON, with snake_case keys bound to properties by
 * @SerializedName; only the two ID fields are nullable.
 */
package com.velvotia.serveturelibrary.model.requester.pools

import com.google.gson.annotations.SerializedName

class Pool(
    @SerializedName("market_place_id")
    var marketPlaceId: Int? = null,
    @SerializedName("enterprise_id")
    var enterpriseId: Int? = null,
    @SerializedName("pool_id")
    var poolId: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("ent_only")
    var enterpriseOnly: Boolean,
    @SerializedName("provider_total")
    var providerTotal: Int
)
