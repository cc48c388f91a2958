/*
 * Holds a tax total as current-period and year-to-date amounts.
 */
package paystub.com.velvotia.paystublibrary.network.model.sm

data class TaxTotal (

	val CurrentAmount : Double,
	val YTDAmount : Double
)
