/*
 * Returns three integer lists (previous, good and bad shifts) alongside whatever BaseResponse
 * declares.
 */
package com.velvotia.serveturelibrary.model.response

import com.google.gson.annotations.SerializedName

data class AdhocShiftResponse(
    @SerializedName("previous_shifts")
    val previousShifts: List<Int>,
    @SerializedName("good_shifts")
    val goodShifts: List<Int>,
    @SerializedName("bad_shifts")
    val badShifts: List<Int>
) : BaseResponse()
