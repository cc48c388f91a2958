package com.velvotia.serveturelibrary.util

import java.util.Date
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

object DateUtil {
    /**
     * "EEE" gives the abbreviated day name, for example "Mon".
     */
    @JvmStatic
    val dayOfDatePattern = "EEE"


    @JvmStatic
    fun getTinyDatePattern(): String {
        // Only an exact match with Locale.US gets month-first order. Every other locale, including
        // other English ones, gets day-first.
        return if (Locale.getDefault() == Locale.US) {
            "MM/dd/yy"
        } else {
            "dd/MM/yy"
        }
    }

    @JvmStatic
    fun getTimeFromDateTime(date: DateTime): String {
        val tempDateTime = date.withZone(DateTimeZone.forID("UTC"))
        return LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(tempDateTime.millis)).toDateTime(DateTimeZone.getDefault()).toString("h:mm aa")
    }

    // formats the date in the local time zone, or returns "Now" when there is no date
    @JvmStatic
    fun getRequestDateString(date:Date?, format:String):String{
        if(date != null) {
            val tempDateTime = DateTime(date).withZone(DateTimeZone.forID("UTC"))
            return LocalDateTime(DateTimeZone.getDefault().convertUTCToLocal(tempDateTime.millis)).toDateTime(DateTimeZone.getDefault()).toString(format)
        } else{
            return "Now"
        }
    }
}
