/*
 * One employer-paid benefit: a description with current and year-to-date amounts.
 */
package paystub.com.velvotia.paystublibrary.network.model.sm

data class EmployerPaidBenefit(
    val CurrentAmount: Double,
    val Description: String,
    val YTDAmount: Double
)
