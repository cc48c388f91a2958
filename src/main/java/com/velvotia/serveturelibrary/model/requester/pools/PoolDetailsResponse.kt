/*
 * Holds a pool's details with the reply's message and success flag, repeating the Pool fields and
 * adding provider_list as PoolProviderDetails entries.
 */
package com.velvotia.serveturelibrary.model.requester.pools

import com.google.gson.annotations.SerializedName

class PoolDetailsResponse(
    var message: String,
    var success: Boolean,
    @SerializedName("market_place_id")
    val marketPlaceId: Int? = null,
    @SerializedName("enterprise_id")
    val enterpriseId: Int? = null,
    @SerializedName("pool_id")
    val poolId: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("ent_only")
    val enterpriseOnly: Boolean,
    @SerializedName("provider_total")
    val providerTotal: Int,
    @SerializedName("provider_list")
    val providerList: ArrayList<PoolProviderDetails>
)
