/*
 * One earning line: rate plus current and year-to-date hours and amounts.
 */
package paystub.com.velvotia.paystublibrary.network.model.sm

data class Earning(
    val CurrentAmount: Double,
    val CurrentHours: Double,
    val Description: String,
    val Rate: Double,
    val YTDAmount: Double,
    val YTDHours: Double
)
