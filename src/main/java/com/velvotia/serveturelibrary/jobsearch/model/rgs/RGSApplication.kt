/*
 * Gson-mapped record of an RGS application that exposes its title and position-based order id to
 * BaseJobSearchItem consumers. Its location text depends on global configuration flags read each
 * time it is requested.
 */
package com.velvotia.serveturelibrary.jobsearch.model.rgs

import com.google.gson.annotations.SerializedName
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem
import com.velvotia.serveturelibrary.util.DataManager

class RGSApplication : BaseJobSearchItem() {

    @SerializedName("PositionERecruitId") var positionERecruitId: Int? = null
    @SerializedName("ApplicationERecruitId") var applicationERecruitId: Int? = null
    @SerializedName("CandidateERecruitId") var candidateERecruitId: Int? = null
    @SerializedName("JobTitle") var rgsApplicationJobTitle: String? = null
    @SerializedName("Address") var rgsAppliedAddress: String? = null
    @SerializedName("City") var rgsAppliedCity: String? = null
    @SerializedName("State") var rgsAppliedState: String? = null
    @SerializedName("PostalCode") var rgsAppliedPostalCode: String? = null

    override val jobTitle: String?
        get() = rgsApplicationJobTitle
    /**
     * The position id, not the application id, becomes the order id, widened to Long; it is null
     * when absent.
     */
    override val orderId: Long?
        get() = positionERecruitId?.toLong()

    override fun getLocationString(): String {
       // Super-hide is checked first, so it wins when both flags are set. Austin, TX, 78701 gives
       // "TX, 78701" under super-hide and "Austin, TX, 78701" under hide; otherwise the street
       // comes first. Null parts print as "null".
       return if (DataManager.configInfo.isSuperHideAddress) {
           "$rgsAppliedState, $rgsAppliedPostalCode"
        } else if (DataManager.configInfo.isHideAddress) {
            "$rgsAppliedCity, $rgsAppliedState, $rgsAppliedPostalCode"
        } else {
            "$rgsAppliedAddress, $rgsAppliedCity, $rgsAppliedState, $rgsAppliedPostalCode"
        }
    }

}
