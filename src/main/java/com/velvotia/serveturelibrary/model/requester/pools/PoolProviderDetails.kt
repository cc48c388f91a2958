/*
 * Describes one provider in a pool's provider_list; userId and both name fields are nullable,
 * while the IDs, status codes and rating fields are not.
 */
package com.velvotia.serveturelibrary.model.requester.pools

import com.google.gson.annotations.SerializedName

/**
 * userType is 4 only when this constructor is called from Kotlin without that argument.
 */
class PoolProviderDetails(
    @SerializedName("user_id")
    val userId: Int?,
    @SerializedName("provider_id")
    val providerId: Int,
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("status")
    val status: Int,
    @SerializedName("login_status")
    val loginStatus: Int,
    @SerializedName("user_type")
    val userType: Int = 4,
    @SerializedName("average_rating")
    val averageRating: Double,
    @SerializedName("rating_count")
    val ratingCount: Int
)
