package com.velvotia.serveturelibrary.requester.screen

import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo

/**
 * View contract for MainVerifyPresenter.
 */
interface MainVerifyScreen {
    fun loadChoiceList(choiceList: ArrayList<TimeSheetOrderInfo>)

    fun loadTimePeriodList(timePeriodList: ArrayList<TimeSheetOrderInfo>)

    fun loadShiftList(shiftList: ArrayList<TimeSheetRequest>)

    fun loadPieChartData(verifiedData: Float, unVerifiedData: Float)

    fun showVerifiedAllButton(showVerifyAllButton: Boolean)

    fun successfulVerify()

    fun showMessage(message: String)

    fun showLoading()

    fun hideLoading()
}
