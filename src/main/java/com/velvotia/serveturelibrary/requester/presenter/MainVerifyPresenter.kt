/*
 * Loads timesheet choices and shifts from the server, builds the requests that verify or un-verify
 * shifts, and pushes each result to the attached MainVerifyScreen on the main thread. Each request
 * runs on the io scheduler, and its Disposable goes into one CompositeDisposable that is cleared
 * when the screen detaches. The billing info saved by getJobOrderChoiceList sets the length and
 * weekday alignment of the periods built by createTimePeriodList, so periods built before that
 * response arrives fall back to daily periods starting on Sunday. The companion helpers convert
 * between 12-hour local and 24-hour UTC "HH:mm" strings and add minute durations to date-time
 * strings for the verify payload.
 */
package com.velvotia.serveturelibrary.requester.presenter

import android.content.Context

import com.velvotia.serveturelibrary.accessories.Presenter
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.model.response.TimeSheetBillingInfo
import com.velvotia.serveturelibrary.model.response.TimeSheetBillingInfo.BillingFrequency
import com.velvotia.serveturelibrary.model.response.TimeSheetBillingInfo.WeekDay
import com.velvotia.serveturelibrary.model.response.TimeSheetOrderInfo
import com.velvotia.serveturelibrary.model.serverRequest.TimeSheetShiftsRequest
import com.velvotia.serveturelibrary.model.serverRequest.TimesheetChoicesRequest
import com.velvotia.serveturelibrary.model.serverRequest.UnVerifyShiftRequest
import com.velvotia.serveturelibrary.model.serverRequest.VerifyChanges
import com.velvotia.serveturelibrary.model.serverRequest.VerifyRequest
import com.velvotia.serveturelibrary.model.serverRequest.VerifyShiftsRequest
import com.velvotia.serveturelibrary.requester.screen.MainVerifyScreen
import com.velvotia.serveturelibrary.server.Server
import com.velvotia.serveturelibrary.util.UserAuth

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class MainVerifyPresenter(screen: MainVerifyScreen, val context: Context) :
    Presenter<MainVerifyScreen, Any>(screen, null) {

    /**
     * Holds every request started here, so detachScreen can dispose of all pending requests before
     * their callbacks reach the screen.
     */
    private var subscriptions: CompositeDisposable = CompositeDisposable()
    /**
     * Replaced with the server's full list, cancelled shifts included, on each successful shift
     * load that has a request list.
     */
    var unFilteredList = arrayListOf<TimeSheetRequest>()
    /**
     * Set only by getJobOrderChoiceList, and read by createTimePeriodList for the period length
     * and starting weekday; it stays null until the first successful choice response.
     */
    var billingInfo: TimeSheetBillingInfo? = null

    override fun detachScreen() {
        super.detachScreen()
        subscriptions.clear()
    }

    fun getJobOrderChoiceList( showVerified:Boolean ) {
        screen?.showLoading()
        val subscription: Disposable? = Server.getInstance()
            .getTimeSheetChoices(UserAuth.getAuthToken(context), TimesheetChoicesRequest(showVerified))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // Stored before loading the choice list, so a period list built later uses
                    // this billing setup.
                    billingInfo = response.body()?.billingInfo
                    response.body()?.orderInfo?.let { screen?.loadChoiceList(it) }
                } else {
                    screen?.showMessage(response.message())
                }

                screen?.hideLoading()
            }, { error ->
                screen?.hideLoading()
                error.printStackTrace()
            })
        subscription?.let { subscriptions.add(it) }
    }

    fun getJobOrderShifts(startDate: String?, endDate: String?, jobId: Int?, jobInstance: Int?, showCancelledShifts: Boolean) {
        screen?.showLoading()

        val subscription: Disposable? = Server.getInstance()
            .getTimeSheetShifts(
                UserAuth.getAuthToken(context),
                TimeSheetShiftsRequest(jobOrderEndDate = endDate, jobOrderID = jobId, jobOrderInstance = jobInstance, jobOrderStartDate = startDate)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    response.body()?.let {
                        if (it.requestList != null) {
                            // The full list is kept even when the screen shows only the filtered
                            // one.
                            unFilteredList = it.requestList!!

                            val filteredList = arrayListOf<TimeSheetRequest>()
                            // Drops shifts whose status is exactly "Canceled"; the comparison is
                            // case-sensitive.
                            it.requestList?.forEach { shiftList ->
                                if (shiftList.status != "Canceled")
                                    filteredList.add(shiftList)
                            }

                            if (showCancelledShifts)
                                screen?.loadShiftList(unFilteredList)
                            else
                                screen?.loadShiftList(filteredList)

                            // The button and the pie chart always use the list without cancelled
                            // shifts, whatever showCancelledShifts is.
                            screen?.showVerifiedAllButton(showVerifiedAllButton(filteredList))
                            val data = createPieChartData(filteredList)
                            screen?.loadPieChartData(data.first, data.second)
                        }
                    }
                } else {
                    screen?.showMessage(response.message())
                }

                screen?.hideLoading()
            }, { error ->
                screen?.hideLoading()
                error.printStackTrace()
            })
        subscription?.let { subscriptions.add(it) }
    }

    fun verify(itemList: ArrayList<TimeSheetRequest>) {
        screen?.showLoading()
        val subscription: Disposable = Server.getInstance()
            .verifyShifts(UserAuth.getAuthToken(context), createVerifyRequest(itemList))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // Un-verifying reports success through this same screen callback.
                    screen?.successfulVerify()
                } else {
                    screen?.showMessage(response.message())
                }
                screen?.hideLoading()
            }, { error ->
                screen?.hideLoading()
                screen?.showMessage(error.message ?: error.toString())
                error.printStackTrace()
            })
        subscriptions.add(subscription)
    }

    fun unVerify(timeSheetRequest: TimeSheetRequest) {
        // Only the request id is copied; no other shift field is sent.
        val unVerifyShiftRequest = UnVerifyShiftRequest()
        unVerifyShiftRequest.requestId = timeSheetRequest.requestId
        val subscription: Disposable = Server.getInstance()
            .unVerifyShifts(UserAuth.getAuthToken(context), unVerifyShiftRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    screen?.successfulVerify()
                } else {
                    screen?.showMessage(response.message())
                }
                screen?.hideLoading()
            }, { error ->
                screen?.hideLoading()
                error.printStackTrace()
            })

        subscriptions.add(subscription)
    }

    /**
     * Counts shifts with verified true and false separately, so a shift with null verified is in
     * neither count; for example, true, false, false and null give (1.0, 2.0).
     */
    private fun createPieChartData(shiftList: ArrayList<TimeSheetRequest>): Pair<Float, Float> {
        val verifiedCont = shiftList.filter { it.verified == true }.size.toFloat()
        val unVerifyCont = shiftList.filter { it.verified == false }.size.toFloat()
        return Pair(verifiedCont, unVerifyCont)
    }

    fun createTimePeriodList(){
        // Parsed with English month names, matching getCurrentDateString, so the round trip works
        // whatever the device locale.
        val fmtDateTime = DateTimeFormat.forPattern("MMMM dd, yyyy hh:mm aa").withLocale(Locale.ENGLISH)
        // Midnight at the start of today in the device time zone.
        val startDate = DateTime.parse(getCurrentDateString()+" 12:00 AM",fmtDateTime)
        val endDate = startDate.plusHours(23).plusMinutes(59)
        // Starting 59 days back makes the window cover 60 calendar days, today included.
        val newStartDate = startDate.minusDays(59)
        screen?.loadTimePeriodList(createTimePeriodList(newStartDate,endDate))

    }

    /**
     * Builds consecutive billing periods of jump days from the first matching weekday on or after
     * startDate, until a period would start after endDate, and returns them newest first.
     */
    private fun createTimePeriodList(startDate: DateTime ,endDate: DateTime): ArrayList<TimeSheetOrderInfo> {
        val list = arrayListOf<TimeSheetOrderInfo>()
        val fmtDate = DateTimeFormat.forPattern("yyyyMMdd")

        val fmtTime = DateTimeFormat.forPattern("MM/dd/yy hh:mm aa")

        // Defaults give one-day periods aligned to Sunday when no billing info has been loaded.
        var jump = 1
        var day = 1
        billingInfo?.let {
            jump = when (it.billingFrequency) {
                BillingFrequency.WEEKLY -> 7
                BillingFrequency.BIWEEKLY -> 14
                // A monthly frequency is treated as a fixed 30 days, not a calendar month.
                BillingFrequency.MONTHLY -> 30
                else -> 1
            }
            // The numbers match Calendar.DAY_OF_WEEK, where Sunday is 1 and Monday is 2, so any
            // other weekday falls back to Sunday.
            day = when (it.startOfWeekDay) {
                WeekDay.MONDAY -> 2
                WeekDay.TUESDAY -> 3
                WeekDay.WEDNESDAY -> 4
                WeekDay.THURSDAY -> 5
                WeekDay.FRIDAY -> 6
                WeekDay.SATURDAY -> 7
                else -> 1
            }
        }
        // Move forward to the first day matching the billing week start
        val cal: Calendar = Calendar.getInstance()
        cal.time = startDate.toDate()
        // Ends within six steps, because day is always between 1 and 7.
        while (cal.get(Calendar.DAY_OF_WEEK) != day) {
            cal.add(Calendar.DAY_OF_MONTH, 1)
        }
        var startDateNew = DateTime(cal.time)

        // The last period can start today and end after today; for weekly periods it can reach six
        // days into the future.
        while (!startDateNew.isAfter(endDate)) {
            // For a Monday 00:00 start with jump 7, this gives Sunday 23:59 six days later.
            val endDateNew = startDateNew.plusDays(jump).minusMinutes(1)
            val timeSheetOrderInfo = TimeSheetOrderInfo()
            // Subtracting 61 minutes from a midnight start moves it to 22:59 the previous day, so
            // the printed date is that previous day.
            timeSheetOrderInfo.startDate = createDateTimeString(fmtDate.print(startDateNew.minusHours(1).minusMinutes(1)) + " 2300") // yyyymmdd+2300
            // For an end at Sunday 23:59, minus one hour plus one minute is Sunday 23:00, so the
            // printed date stays Sunday.
            timeSheetOrderInfo.endDate = createDateTimeString(fmtDate.print(endDateNew.minusHours(1).plusMinutes(1)) + " 2259")      // yyyymmdd+2259
            // Holds the visible label, with a line break between the start and end times.
            timeSheetOrderInfo.timePeriod = fmtTime.print(startDateNew) + " - \n" + fmtTime.print(endDateNew)
            startDateNew = startDateNew.plusDays(jump)
            list.add(timeSheetOrderInfo)
        }
        // Reversed so the most recent period comes first.
        list.reverse()
        return list
    }

    /**
     * Prints its input to standard output and returns it unchanged.
     */
    fun createDateTimeString(dateTime: String) : String {
        println(dateTime)
        return dateTime
    }

    private fun getCurrentDateString(): String{
        val calendar = Calendar.getInstance()
        val date: Date = calendar.time
        return SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(date)
    }

    /**
     * True when at least one shift is explicitly unverified; shifts with null verified do not
     * count.
     */
    private fun showVerifiedAllButton(list: ArrayList<TimeSheetRequest>): Boolean {
        val listFiltered = list.filter {
            it.verified == false
        }
        return listFiltered.isNotEmpty()
    }

    companion object {

        /**
         * Reformats a 24-hour "HH:mm" string to "hh:mm a" in the default locale, so "14:30" gives
         * "02:30 PM" under English; input that cannot be parsed throws ParseException.
         */
        fun timeFormatTo12Hours(time: String?): String {
            if (time != null) {
                val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
                val fmtOut = SimpleDateFormat("hh:mm a", Locale.getDefault())
                val date = fmt.parse(time)
                return fmtOut.format(date)
            } else {
                return "-"
            }
        }

        /**
         * Parses the input as a UTC time and formats it in the device time zone; in a UTC+2 zone,
         * "12:30" gives "02:30 PM".
         */
        fun timeFormatTo12HoursLocale(time: String?): String {
            if (time != null) {
                val fmt = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                val fmtOut = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                fmt.timeZone = TimeZone.getTimeZone("UTC")
                fmtOut.timeZone = TimeZone.getTimeZone("UTC")
                val date = fmt.parse(time)
                fmtOut.timeZone = TimeZone.getDefault()
                return fmtOut.format(date)
            } else {
                return "-"
            }
        }

        // Converts a local 12-hour time to a 24-hour time in UTC
        fun timeFormatTo24HoursUTC(time: String?): String {
            // The 12-hour input is parsed in the device zone and then printed in UTC; in a UTC+2
            // zone, "02:30 PM" gives "12:30".
            if (time != null) {
                return if (is12HOurs(time)) {
                    val fmt = SimpleDateFormat("HH:mm", Locale.ENGLISH)
                    val fmtOut = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
                    fmt.timeZone = TimeZone.getDefault()
                    fmtOut.timeZone = TimeZone.getDefault()
                    val date = fmtOut.parse(time)
                    fmt.timeZone = TimeZone.getTimeZone("UTC")
                    fmt.format(date)
                } else time
            } else {
                return "-"
            }
        }

        @Throws(ParseException::class)
        fun timeFormatTo24Hours(time: String?): String {
            // Unlike timeFormatTo24HoursUTC, this keeps the time in the default zone and parses
            // with the default locale.
            if (time != null) {
                return if (is12HOurs(time)) {
                    val fmt = SimpleDateFormat("hh:mm a", Locale.getDefault())
                    val fmtOut = SimpleDateFormat("HH:mm", Locale.getDefault())
                    val date = fmt.parse(time)
                    fmtOut.format(date)
                } else time
            } else {
                return "-"
            }
        }

        private fun is12HOurs(time: String?): Boolean {
            return if (time != null) {
                // Checks only for uppercase English "AM" and "PM" substrings.
                time.contains("AM") || time.contains("PM")
            } else false
        }

        /**
         * Its English output always carries the AM or PM marker that is12HOurs looks for, so a
         * 24-hour local time passed through it is then converted to UTC by timeFormatTo24HoursUTC.
         */
        private fun timeFormatTo12HoursEnglish(time: String?): String {
            if (time == null) return "-"
            val fmt = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            return SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(fmt.parse(time))
        }

        /**
         * Builds one VerifyRequest for each shift whose verified flag is false and skips all
         * others; times are sent as local date plus UTC "HH:mm".
         */
        fun createVerifyRequest(itemList: ArrayList<TimeSheetRequest>): VerifyShiftsRequest {
            val verifyRequest = VerifyShiftsRequest()
            val requestList: ArrayList<VerifyRequest> = arrayListOf()
            itemList.forEach {
                if (it.verified == false) {
                    val verifyRequestItem = VerifyRequest()
                    val elements = VerifyChanges()
                    // For a status other than these three, the item is still sent with break time
                    // and rating, but no check-in, check-out or total time.
                    when (it.status) {
                        "Committed" -> {
                            elements.checkinDatetime = if (is12HOurs(it.requestTime))
                                    "${it.requestDate} ${timeFormatTo24HoursUTC(it.requestTime)}"
                                else "${it.requestDate} ${timeFormatTo24HoursUTC(timeFormatTo12HoursEnglish(it.requestTime))}"
                            elements.checkoutDatetime = if (is12HOurs(it.requestTime))
                                // Check-out is the check-in plus the scheduled duration; for
                                // example, 150 minutes becomes "2:30" and moves a 22:30 check-in
                                // to 01:00 on the next day.
                                addHoursToDate24Format("${it.requestDate} ${timeFormatTo24HoursUTC(it.requestTime)}", formatMinutesToHoursAndMinutes(it.duration))
                            else
                                addHoursToDate24Format("${it.requestDate} ${timeFormatTo24HoursUTC((timeFormatTo12HoursEnglish(it.requestTime)))}", formatMinutesToHoursAndMinutes(it.duration))
                            elements.requestTotalTime = it.duration
                        }
                        "Completed" -> {
                            elements.checkinDatetime = if (is12HOurs(it.checkinTime))
                                    "${it.checkinDate} ${timeFormatTo24HoursUTC(it.checkinTime)}"
                                else  "${it.checkinDate} ${timeFormatTo24HoursUTC(timeFormatTo12HoursEnglish(it.checkinTime))}"
                            elements.checkoutDatetime = if (is12HOurs(it.checkoutTime))
                                    "${it.checkoutDate} ${timeFormatTo24HoursUTC(it.checkoutTime)}"
                                else "${it.checkoutDate} ${timeFormatTo24HoursUTC((timeFormatTo12HoursEnglish(it.checkoutTime)))}"
                            elements.requestTotalTime = it.requestTotalTime
                        }
                        "Active" -> {
                            elements.checkinDatetime = if (is12HOurs(it.checkinTime))
                                    "${it.checkinDate} ${timeFormatTo24HoursUTC(it.checkinTime)}"
                                else "${it.checkinDate} ${timeFormatTo24HoursUTC(timeFormatTo12HoursEnglish(it.checkinTime))}"

                            // Without a 12-hour checkout time, the checkout is derived from the
                            // check-in plus the duration. That path parses the UTC check-in as
                            // yyyy-MM-dd HH:mm, and any other shape throws ParseException.
                            elements.checkoutDatetime =
                                if (is12HOurs(it.checkoutTime)) "${it.checkoutDate} ${timeFormatTo24HoursUTC(it.checkoutTime)}"
                                else addHoursToDate24Format(elements.checkinDatetime, formatMinutesToHoursAndMinutes(it.duration))

                            // Break time is taken off the duration, with null counting as zero; a
                            // duration of 480 and a break of 30 give 450.
                            elements.requestTotalTime = (it.duration ?: 0) - (it.breakTotalTime ?: 0)
                        }
                    }
                    elements.breakTotalTime = it.breakTotalTime
                    elements.workerRating = it.workerRating
                    verifyRequestItem.requestId = it.requestId
                    verifyRequestItem.changes = elements
                    requestList.add(verifyRequestItem)
                }
            }
            verifyRequest.requestList = requestList
            return verifyRequest
        }

        /**
         * Splits minutes into "h:mm", but an exact hour keeps a single "0"; for example, 125 gives
         * "2:05", 120 gives "2:0", and null gives "00:00".
         */
        fun formatMinutesToHoursAndMinutes(totalMinutes: Int?): String {
            if (totalMinutes != null) {
                var minutes = (totalMinutes % 60).toString()
                if (minutes.length == 1) minutes = "0$minutes"
                if (minutes == "00") minutes = "0"
                val hours = (totalMinutes / 60).toString()
                return "$hours:$minutes"
            } else {
                return "00:00"
            }
        }

        /**
         * Adds the hour and minute of additionHours to baseHours and wraps within the day, so
         * "23:00" plus "02:30" gives "01:30"; both inputs are first normalized through the 12-hour
         * round trip.
         */
        fun addHoursToHours24Format(baseHours: String?, additionHours: String?): String {
            if (baseHours != null && additionHours != null) {
                val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
                val fmtOut = DateTimeFormat.forPattern("HH:mm")
                // The round trip to 12-hour and back turns shapes like "2:0" into a zero-padded
                // "02:00" before parsing.
                val baseHours24Format = timeFormatTo24Hours(timeFormatTo12Hours(baseHours))
                val additionHours24Format = timeFormatTo24Hours(timeFormatTo12Hours(additionHours))
                val date1 = fmt.parse(baseHours24Format)
                val date2 = fmt.parse(additionHours24Format)

                val l1: DateTime = DateTime(date1)
                val l2: DateTime = DateTime(date2)
                // Only hour and minute are read from the second value, so it acts as a duration of
                // less than one day.
                return fmtOut.print(l1.plusHours(l2.hourOfDay).plusMinutes(l2.minuteOfHour))
            } else {
                return "00:00"
            }
        }


        /**
         * Expects baseDate as "yyyy-MM-dd HH:mm" and carries the date forward when the sum passes
         * midnight; if either input is null, it returns "1970-01-01 00:00".
         */
        fun addHoursToDate24Format(baseDate: String?, additionHours: String?): String {
            if (baseDate != null && additionHours != null) {
                val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                val fmt2 = SimpleDateFormat("HH:mm", Locale.getDefault())
                val fmtOut = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")
                val additionHours24Format = timeFormatTo24Hours(timeFormatTo12Hours(additionHours))
                // A baseDate in any other shape throws ParseException here.
                val date1 = fmt.parse(baseDate)
                val date2 = fmt2.parse(additionHours24Format)

                val l1: DateTime = DateTime(date1)
                val l2: DateTime = DateTime(date2)
                return fmtOut.print(l1.plusHours(l2.hourOfDay).plusMinutes(l2.minuteOfHour))
            } else {
                return "1970-01-01 00:00"
            }
        }

        /**
         * Splits on the colon and returns the first two parts, so "7:45" gives ("7", "45"); a
         * string with no colon throws IndexOutOfBoundsException.
         */
        fun getHoursAndMinutes(time: String?): Pair<String, String> {
            if (time != null) {
                val hour = time.split(":")[0]
                val minute = time.split(":")[1]
                return Pair(hour, minute)
            } else {
                return Pair("-", "")
            }
        }

        /**
         * "2" and "30" give 150; text that is not a number throws NumberFormatException.
         */
        fun hoursAndMinutesToMinutes(hours: String?, minutes: String?): Int {
            return if (hours != null && minutes != null) {
                (hours.toInt() * 60) + minutes.toInt()
            } else 0
        }

        @Throws(ParseException::class)
        fun hoursToMinutes(hours: String?): Int {
            return if (hours != null) {
                val fmt = timeFormatTo24Hours(timeFormatTo12Hours(hours))
                (fmt.split(":")[0].toInt()) * 60
            } else 0
        }

    }
}
