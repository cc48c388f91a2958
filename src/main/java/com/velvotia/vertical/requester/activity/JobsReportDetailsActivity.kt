/*
 * Shows the details of one job order report handed over in the launching intent. The report's
 * fields fill the layout's text views, its status code picks the state of the status view, and the
 * toolbar gets a back button that finishes the activity. Private String extensions turn the
 * report's date and time strings into short display text in the device's time zone. A null input
 * gives a null result, which a string template prints as "null".
 */
package com.velvotia.vertical.requester.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velvotia.serveturelibrary.model.requester.job.JobOrderReports
import com.velvotia.serveturelibrary.util.LanguageManager
import com.velvotia.vertical.R
import com.velvotia.vertical.view.request.RequestStatusView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

class JobsReportDetailsActivity : AppCompatActivity() {
    /**
     * Only two-digit 24-hour times with seconds, such as "23:30:00", parse; any other form throws
     * a DateTimeParseException, which nothing here catches.
     */
    private val normalTimeFormatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("HH:mm:ss")
    private val normalDateFormatter: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_report_details)

        // If the extra is absent, no field is filled and the layout's own text stays; the
        // toolbar's navigation is still set up below.
        intent?.getParcelableExtra<JobOrderReports>(reportDetails)?.let {
            findViewById<TextView>(R.id.tvJobName).text = it.keyAttrib
            findViewById<TextView>(R.id.tvJobDate).text =
                    "${it.jobStartDate.getShortDateString()} - ${it.jobEndDate.getShortDateString()}"
            // Each time is joined with its own date before conversion, so a time that moves across
            // midnight in the device zone is still placed on the right instant.
            findViewById<TextView>(R.id.tvJobTime).text =
                    "${it.jobStartDate.getLocalTime(it.jobStartTime)} - ${it.jobEndDate.getLocalTime(it.jobEndTime)}"
            findViewById<TextView>(R.id.tvJobOrderId).text =
                    "${ LanguageManager.getInstance()
                            .getString("requester_job_order_details_job_order_id")} ${it.jobOrderId}"
            findViewById<TextView>(R.id.tvSubmitDate).text =
                    "${ LanguageManager.getInstance()
                            .getString("requester_job_order_details_submit_date")} ${it.jobSubmitDate.getShortDateString()}"
            findViewById<TextView>(R.id.tvNextShift).text =
                    "${ LanguageManager.getInstance()
                            .getString("requester_job_order_details_next_shift")} ${it.nextShift.getShortDateTimeString()}"
            findViewById<TextView>(R.id.tvCommittedCount).text =
                    "${ LanguageManager.getInstance()
                            .getString("requester_job_order_details_current_worker_count")} ${it.currentWorkerCount}"
            findViewById<TextView>(R.id.tvRequestedCount).text =
                    "${ LanguageManager.getInstance()
                            .getString("requester_job_order_details_total_worker_count")} ${it.totalWorkerCount}"
            // The first and last names are joined with no separator between them.
            findViewById<TextView>(R.id.tvRequesterName).text =
                    "${it.requesterFirstName}${it.requesterLastName}"

            // A null status type falls into the else branch of setStatus and hides the status
            // view.
            setStatus(it.status?.type, it.jobName)

            findViewById<RequestStatusView>(R.id.job_details_request_status_view).hideActionButton()
            // The inner it here is the report's type, not the report.
            it.type?.let {
                findViewById<RequestStatusView>(R.id.job_details_request_status_view).setRequestType(it)
            }

            findViewById<Toolbar>(R.id.toolbar).title = it.keyAttrib

        }

        // This runs outside the let, so back navigation works even when no report was passed.
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_navigate_before_white_24dp)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    /**
     * Codes 1, 7, 3, 5 and 2 each select a state; only code 2 also uses the job name. Any other
     * code, or null, hides the view.
     */
    private fun setStatus(statusType: Int?, jobName: String?) {
        when (statusType) {
            1 -> findViewById<RequestStatusView>(R.id.job_details_request_status_view).setStatusActive()
            7 -> findViewById<RequestStatusView>(R.id.job_details_request_status_view).setCanceledStatus()
            3 -> findViewById<RequestStatusView>(R.id.job_details_request_status_view).setStatusAwaitingResponse()
            5 -> findViewById<RequestStatusView>(R.id.job_details_request_status_view).setStatusComplete()
            2 -> findViewById<RequestStatusView>(R.id.job_details_request_status_view).setStatusInterpreterHired(
                    jobName
            )
            else -> {
                findViewById<RequestStatusView>(R.id.job_details_request_status_view).visibility = View.GONE
            }
        }
    }

    private fun String.toLocalTime(): LocalTime =
            LocalTime.parse(this, normalTimeFormatter)

    private fun String.toLocalDate(): LocalDate =
            LocalDate.parse(this, normalDateFormatter)

    // Treats the date and time as UTC and formats them in the device's time zone
    private fun String?.getLocalTime(time: String? = null): String? {
        this?.let { date ->
            time?.let { t ->
                val localDate = LocalDateTime.of(date.toLocalDate(), t.toLocalTime())
                // Taking the epoch second at UTC reads the wall-clock value as UTC; multiplying by
                // 1000 gives the milliseconds that Date takes.
                val ldSinceEpochInMs = localDate.toEpochSecond(ZoneOffset.UTC) * 1000L
                val dateInLocalTimeZone =
                        Date(ldSinceEpochInMs) // since epoch plus time, in milliseconds
                // withZone changes only the zone used for display, so the millis read next are the
                // same instant.
                val convertedDateTime = DateTime(dateInLocalTimeZone).withZone(DateTimeZone.getDefault())
                val convertedMilliSinceEpoch = convertedDateTime.millis
                // The output is 12-hour time with a marker, so "23:30:00" on a device at UTC−5
                // prints as "6:30 PM".
                return DateTime(convertedMilliSinceEpoch).toString("h:mm aa")
            }
        }

        // Reached when the date or the time is null.
        return null
    }

    private fun String?.getShortDateString(): String? {
        this?.let {
            // SimpleDateFormat parses in the device zone, so the result is local midnight, which
            // is read back in the same zone.
            val date = SimpleDateFormat("yyyy-MM-dd").parse(it)
            // A string that cannot be parsed throws a ParseException. The output drops leading
            // zeros, so the fourth of March prints as "3/4/" followed by a two-digit year.
            return DateTime(date, DateTimeZone.getDefault())
                    .toLocalDateTime()
                    .toString("M/d/yy")
        }
        return null
    }

    private fun String?.getShortDateTimeString(): String? {
        this?.let {
            // The trailing Z marks UTC, so the value is parsed in UTC and shown in the device zone.
            val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
            return DateTime(date)
                    .withZone(DateTimeZone.getDefault())
                    .toLocalDateTime()
                    .toString("M/d/yy, h:mm a")
        }
        return null
    }

    companion object {
        /**
         * Callers must store the report as a parcelable extra under this key for onCreate to find
         * it.
         */
        const val reportDetails: String = "reportDetails"
    }


}
