/*
 * Gson maps the JSON key displayImage~ onto the nested DisplayImage.
 */
package com.velvotia.serveturelibrary.common.registration.linkedIn

import com.google.gson.annotations.SerializedName

data class ProfilePicture(
    @SerializedName("displayImage~")
    val displayImage: DisplayImage
)
