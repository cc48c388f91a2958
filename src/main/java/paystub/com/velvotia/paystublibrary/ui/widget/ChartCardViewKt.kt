/*
 * Formats numbers with two decimals in the default locale; for example 3.456 becomes "3.46" and 5L
 * becomes "5.00".
 */
@file:JvmName("ChartCardViewKt")

package paystub.com.velvotia.paystublibrary.ui.widget

fun Double.formatTwoDecimals(): String {
    return String.format("%.2f", this)
}

fun Long.formatTwoDecimals(): String {
    // %.2f only accepts floating-point arguments
    return String.format("%.2f", this.toDouble())
}
