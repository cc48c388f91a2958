/*
 * One paycheck's summary: check identity, current and year-to-date totals, and the earnings,
 * benefits and tax lists behind them.
 */
package paystub.com.velvotia.paystublibrary.network.model.sm

/**
 * Earnings, EmployerPaidBenefits and Taxes may be null while TaxTotals may not, and EarningTotals
 * is typed Any, so readers must null-check or cast.
 */
data class SMPayAndHoursItem(
    val CheckDate: String,
    val CheckNumber: String,
    val CompanyName: String,
    val CurrentNetPay: Double,
    val CurrentTotalDeductions: Double,
    val CurrentTotalGross: Double,
    val CurrentTotalTaxable: Double,
    val CurrentTotalTaxes: Double,
    val EarningTotals: Any,
    val Earnings: List<Earning>?,
    val EmployerPaidBenefits: List<EmployerPaidBenefit>?,
    val JobTitle: String,
    val PayCheckName: String,
    val PayPeriodEnding: String,
    val TaxTotals: List<TaxTotal>,
    val Taxes: List<Tax>?,
    val YTDNetPay: Double,
    val YTDTotalDeductions: Double,
    val YTDTotalGross: Double,
    val YTDTotalTaxable: Double,
    val YTDTotalTaxes: Double
)
