/*
 * Gson fills accessURL; reading it while unset throws UninitializedPropertyAccessException.
 */
package com.velvotia.serveturelibrary.model.employeeportal

import com.google.gson.annotations.SerializedName

class AccessUrlResponse {
    @SerializedName("accessURL")
    lateinit var accessURL: String
}
