/*
 * Holds timesheet billing settings as the raw integers Gson reads, and exposes them as enum values
 * by matching each constant's stored number.
 */
package com.velvotia.serveturelibrary.model.response

import com.google.gson.annotations.SerializedName

class TimeSheetBillingInfo {
    @SerializedName(value = "start_of_week")
    var startOfWeek : Int = 0

    @SerializedName(value = "frequency")
    var frequency = BillingFrequency.DAILY.value

    /**
     * Returns null when frequency matches no constant, for example 5. The integer argument picks
     * the companion valueOf over the built-in String version.
     */
    val billingFrequency get() = BillingFrequency.valueOf(frequency)
    val startOfWeekDay get() = WeekDay.valueOf(startOfWeek)

    enum class WeekDay(val value: Int) {
        SUNDAY(0),
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6);
        companion object {
            fun valueOf(value: Int) = values().find { it.value == value }
        }
    }

    enum class BillingFrequency(val value: Int) {
        DAILY(1), WEEKLY(2), BIWEEKLY(3), MONTHLY(4);

        companion object {
            fun valueOf(value: Int) = values().find { it.value == value }
        }
    }
}
