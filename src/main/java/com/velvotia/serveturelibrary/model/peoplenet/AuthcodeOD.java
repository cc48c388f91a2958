package com.velvotia.serveturelibrary.model.peoplenet;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the auth code returned by the Peoplenet authorize call. It is sent back as the
 * X-PNET-AuthCode header of later requests.
 */
public class AuthcodeOD {

    @SerializedName("AuthCode")
    private String authCode = null;

    public String getAuthCode() {
        return authCode;
    }
}
