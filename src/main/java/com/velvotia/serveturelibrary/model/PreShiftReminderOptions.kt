package com.velvotia.serveturelibrary.model

/**
 * How long before a shift the pre-shift reminder fires. value is in minutes and is what gets
 * stored under "pre_shift_reminder_minutes"; title is the text shown in the spinner and in the
 * reminder message.
 */
object PreShiftReminderOptions {

    class PreShiftReminderItem(val title: String, val value: Int)

    val options: List<PreShiftReminderItem> = listOf(
        PreShiftReminderItem("30 min", 30),
        PreShiftReminderItem("1 hour", 60),
        PreShiftReminderItem("2 hours", 120),
        PreShiftReminderItem("4 hours", 240),
        PreShiftReminderItem("8 hours", 480),
        PreShiftReminderItem("1 day", 1440)
    )

    // An unknown value gives "".
    fun getTitleForValue(value: Int): String {
        return options.firstOrNull { it.value == value }?.title ?: ""
    }
}
