/*
 * Gson fills accessToken; reading it while unset throws UninitializedPropertyAccessException.
 */
package com.velvotia.serveturelibrary.model.employeeportal

import com.google.gson.annotations.SerializedName

class AuthResponse {
    @SerializedName("accessToken")
    lateinit var accessToken: String
}
