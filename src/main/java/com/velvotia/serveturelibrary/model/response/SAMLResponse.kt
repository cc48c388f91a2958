/*
 * Carries an html_data string alongside whatever fields BaseResponse declares.
 */
package com.velvotia.serveturelibrary.model.response

import com.google.gson.annotations.SerializedName

data class SAMLResponse(
    @SerializedName("html_data")
    val htmlData: String
) : BaseResponse()
