/*
 * Request values: an ERecruitId and an optional, nullable NumberOfWeeks.
 */
package paystub.com.velvotia.paystublibrary.network.model.sm

data class SMPayAndHoursParams (
    val ERecruitId: Long,
    val NumberOfWeeks: Int?
    )
