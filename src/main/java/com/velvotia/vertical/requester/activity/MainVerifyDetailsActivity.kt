/*
 * Shows one time-sheet entry and lets the requester adjust its check-in and check-out date and
 * time, its break and its worker rating, then sends it to MainVerifyDetailsPresenter for
 * verification. The entry arrives as a parcelable intent extra. setUpView fills the cells from it
 * and, depending on status, rewrites the entry's times and dates, which the pickers later read and
 * overwrite. Each picker writes into the shared timeSheetRequest and breakTime fields and then
 * calls updateTimeWorkedAgain, which recomputes the worked-time cell and requestTotalTime from
 * them. The presenter talks back through the MainVerifyDetailsScreen callbacks for loading
 * dialogs, messages and a successful verify.
 */
package com.velvotia.vertical.requester.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.requester.activity.WorkerProfileActivity
import com.velvotia.serveturelibrary.requester.presenter.MainVerifyDetailsPresenter
import com.velvotia.serveturelibrary.requester.presenter.MainVerifyPresenter
import com.velvotia.serveturelibrary.requester.screen.MainVerifyDetailsScreen
import com.velvotia.serveturelibrary.util.ViewUtil
import com.velvotia.serveturelibrary.util.formatDate
import com.velvotia.serveturelibrary.util.formatHoursAndMinutes
import com.velvotia.serveturelibrary.util.verifySetText
import com.velvotia.vertical.R
import com.velvotia.vertical.accessories.BaseActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/**
 * Serves as its own click listener for every tappable view wired at the end of setUpView, and as
 * the screen the presenter drives.
 */
class MainVerifyDetailsActivity : BaseActivity(), View.OnClickListener, MainVerifyDetailsScreen {

    /**
     * Holds the loading dialog built by showLoading and dismissed by hideLoading; it is null until
     * the first showLoading call.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Created in onCreate with this activity passed both as the screen and as the second argument;
     * while null, a tap on verify does nothing.
     */
    private var presenter: MainVerifyDetailsPresenter? = null
    /**
     * Holds the entry being edited, which is changed in place by every picker and by the rating
     * bar. It is set only when the intent carries a "time_sheet_request" extra; without one,
     * setUpView never runs and no click listeners are attached.
     */
    var timeSheetRequest: TimeSheetRequest? = null
    /**
     * Holds the break as "H:M" text, used to preset the break picker and to subtract the break in
     * updateTimeWorkedAgain. It is set from breakTotalTime for Active and Completed entries and by
     * updateBreakTime, so for a Committed entry it stays null until a break is picked.
     */
    private var breakTime: String? = null

    override fun startJobDetailsActivity(request: Request) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_details)
        // Created before the extra is read, so the presenter exists by the time any listener
        // attached in setUpView can fire.
        presenter = MainVerifyDetailsPresenter(this as MainVerifyDetailsScreen, this)
        val timeSheetItem: TimeSheetRequest? =
            intent.getParcelableExtra("time_sheet_request")
        // The field is assigned before setUpView runs because setUpView and the helpers it calls
        // read and write timeSheetRequest, not only their parameter.
        timeSheetItem?.let {
            timeSheetRequest = it
            setUpView(it)
        }
    }

    /**
     * Routes taps by view id; a null view or an unlisted id has no effect. Verify sends a
     * one-element list holding the edited entry with whatever times, break, rating and total have
     * been written into it so far.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_cancel -> onBackPressed()
            R.id.container_break -> openHoursPicker()
            R.id.container_check_in -> openDateAndTimePicker(true)
            R.id.container_check_out -> openDateAndTimePicker(false)
            R.id.iv_profile -> startProfileActivity()
            R.id.btn_verify -> {
                timeSheetRequest?.let {
                    presenter?.verify(arrayListOf(it))
                }
            }
        }
    }

    /**
     * Passes the entry's workerUserId to the profile screen under the "worker_id" key.
     */
    private fun startProfileActivity() {
        val intent = Intent(this, WorkerProfileActivity::class.java)
        intent.putExtra("worker_id", timeSheetRequest?.workerUserId)
        startActivity(intent)
    }

    /**
     * Screen callback for a successful verify: leaves this screen, then shows the confirmation
     * toast.
     */
    override fun successfulVerify() {
        onBackPressed()
        showMessage(getString(R.string.verify_verified))
    }

    /**
     * Shows a 24-hour spinner dialog preset to the current break. On OK it hands the chosen hours
     * and minutes, as strings, to updateBreakTime.
     */
    private fun openHoursPicker() {
        Calendar.getInstance()
        // Takes a snapshot of the field, so that all four presets below read one value.
        val breakTime = breakTime
        var selectedHours = ""
        var selectedMinutes = ""
        val layoutInflater = layoutInflater
        val view =
            layoutInflater.inflate(R.layout.custom_time_picker_spinner_dialog, null)

        val timePicker = view.findViewById<TimePicker>(R.id.break_time_picker)
        timePicker.setIs24HourView(true)

        // TimePicker.hour and minute exist only from API 23 (M), and older releases use
        // currentHour and currentMinute, so both branches set the same preset. The pair from
        // getHoursAndMinutes goes through toInt, so its parts must be numeric text. With no break
        // set, the picker opens at 0:00.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour =
                breakTime?.let { MainVerifyPresenter.getHoursAndMinutes(it).first.toInt() }
                    ?: 0
            timePicker.minute =
                breakTime?.let { MainVerifyPresenter.getHoursAndMinutes(it).second.toInt() }
                    ?: 0
        } else {
            timePicker.currentHour =
                breakTime?.let { MainVerifyPresenter.getHoursAndMinutes(it).first.toInt() }
                    ?: 0
            timePicker.currentMinute =
                breakTime?.let { MainVerifyPresenter.getHoursAndMinutes(it).second.toInt() }
                    ?: 0
        }

        val alertDialogBuilder = android.app.AlertDialog.Builder(this)
        // OK reads the picker with the same API split. The values are plain Int.toString output,
        // so five minutes is passed as "5", not "05".
        alertDialogBuilder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, whichButton ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                selectedHours = timePicker.hour.toString()
                selectedMinutes = timePicker.minute.toString()
            } else {
                selectedHours = timePicker.currentHour.toString()
                selectedMinutes = timePicker.currentMinute.toString()
            }
            updateBreakTime(selectedHours, selectedMinutes)
            dialog.dismiss()
        })

        // Cancel leaves breakTime and the entry unchanged.
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, whichButton ->
            dialog.dismiss()
        })

        alertDialogBuilder.setTitle(getString(R.string.verify_select_break_time))
        alertDialogBuilder.setView(view)
        // This local dialog shadows the alertDialog field, so hideLoading never touches it.
        val alertDialog = alertDialogBuilder.create()
        alertDialog?.show()
    }

    /**
     * Opens a date picker, and once a date is set, a time picker, for either check-in or
     * check-out. The presets start at the current date and time and are replaced from the entry by
     * status. Committed starts from the scheduled request date and time, with check-out at request
     * time plus duration. Active check-out starts at check-in plus duration. Other statuses use
     * stored check-in or check-out values that are not "-" or empty.
     */
    private fun openDateAndTimePicker(isCheckIn: Boolean) {
        val currentTime: Calendar = Calendar.getInstance()
        var year: Int = currentTime.get(Calendar.YEAR)
        var month: Int = currentTime.get(Calendar.MONTH)
        var day: Int = currentTime.get(Calendar.DAY_OF_MONTH)
        var hour: Int = currentTime.get(Calendar.HOUR_OF_DAY)
        var minute: Int = currentTime.get(Calendar.MINUTE)
        // Stored dates must match "yyyy-MM-dd" and times "hh:mm a". Joda's parseDateTime throws
        // IllegalArgumentException on any other text.
        val dateFormat: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")
        val timeFormat: DateTimeFormatter = DateTimeFormat.forPattern("hh:mm a")

        if (isCheckIn) {
            when (timeSheetRequest?.status) {
                "Committed" -> {
                    // A null requestDate skips the block through let and leaves today's date as
                    // the preset.
                    timeSheetRequest?.requestDate?.let {
                        val date: DateTime = dateFormat.parseDateTime(it)
                        year = date.year
                        // Joda months run 1 to 12 while DatePickerDialog expects 0 to 11, so July
                        // (7) is passed as 6.
                        month = date.monthOfYear - 1
                        day = date.dayOfMonth
                    }
                    timeSheetRequest?.requestTime?.let {
                        val time: DateTime =
                            timeFormat.parseDateTime(MainVerifyPresenter.timeFormatTo12HoursLocale(it))
                        hour = time.hourOfDay
                        minute = time.minuteOfHour
                    }
                }
                else -> {
                    timeSheetRequest?.checkinDate?.let {
                        // The guard only excludes "-" and empty text; a null date has already been
                        // skipped by let.
                        if (isCheckInDateUpdateAble()) {
                            val date: DateTime = dateFormat.parseDateTime(it)
                            year = date.year
                            month = date.monthOfYear - 1
                            day = date.dayOfMonth
                        }
                    }
                    timeSheetRequest?.checkinTime?.let {
                        if (isCheckInTimeUpdateAble()) {
                            // Unlike the Committed branch, checkinTime is parsed as it is, so it
                            // must already match "hh:mm a". setUpView and updateCheckInTime store
                            // it through the presenter's 12-hour converters.
                            val time: DateTime = timeFormat.parseDateTime(it)
                            hour = time.hourOfDay
                            minute = time.minuteOfHour
                        }
                    }
                }
            }
        } else {
            when (timeSheetRequest?.status) {
                "Committed" -> {
                    timeSheetRequest?.requestDate?.let {
                        val date: DateTime = dateFormat.parseDateTime(it)
                        year = date.year
                        month = date.monthOfYear - 1
                        day = date.dayOfMonth
                    }
                    timeSheetRequest?.let {
                        // For a Committed entry, check-out is derived. The duration in minutes is
                        // turned into hours-and-minutes text, added to requestTime in 24-hour
                        // form, and converted to 12-hour text for parsing.
                        if (it.requestTime != null && it.duration != null) {
                            val time: DateTime =
                                timeFormat.parseDateTime(MainVerifyPresenter.timeFormatTo12HoursLocale(MainVerifyPresenter.addHoursToHours24Format(it.requestTime, MainVerifyPresenter.formatMinutesToHoursAndMinutes(it.duration))))
                            hour = time.hourOfDay
                            minute = time.minuteOfHour
                        }
                    }
                }
                "Active" -> {
                    timeSheetRequest?.checkinDate?.let {
                        val date: DateTime = dateFormat.parseDateTime(it)
                        year = date.year
                        month = date.monthOfYear - 1
                        day = date.dayOfMonth
                    }
                    timeSheetRequest?.let {
                        if (it.checkinTime != null && it.duration != null) {
                            val time: DateTime =
                                timeFormat.parseDateTime(
                                    MainVerifyPresenter.timeFormatTo12Hours(
                                        MainVerifyPresenter.timeFormatTo24HoursUTC(MainVerifyPresenter.timeFormatTo12HoursLocale(MainVerifyPresenter.addHoursToHours24Format(timeSheetRequest?.checkinTime, MainVerifyPresenter.formatMinutesToHoursAndMinutes(timeSheetRequest?.duration)))
                                        )
                                    )
                                )
                            hour = time.hourOfDay
                            minute = time.minuteOfHour
                        }
                    }
                }
                else -> {
                    // Any other status, such as Completed, presets from the stored check-out
                    // values when they are usable.
                    timeSheetRequest?.checkoutDate?.let {
                        if (isCheckOutDateUpdateAble()) {
                            val date: DateTime = dateFormat.parseDateTime(it)
                            year = date.year
                            month = date.monthOfYear - 1
                            day = date.dayOfMonth
                        }
                    }
                    timeSheetRequest?.checkoutTime?.let {
                        if (isCheckOutTimeUpdateAble()) {
                            val time: DateTime = timeFormat.parseDateTime(it)
                            hour = time.hourOfDay
                            minute = time.minuteOfHour
                        }
                    }
                }
            }
        }

        // The lambda's year, monthOfYear and dayOfMonth shadow the outer presets. monthOfYear is
        // 0-based, hence the +1. Locale.US keeps the digits ASCII to match "yyyy-MM-dd", so month
        // index 2 and day 5 give "-03-05".
        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->

                if (isCheckIn) {
                    when (timeSheetRequest?.status) {
                        "Committed" -> {
                            // A Committed check-in date is written to requestDate rather than
                            // checkinDate, and is also shown as the start date.
                            timeSheetRequest?.requestDate = String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                            updateStartDate(timeSheetRequest?.requestDate)
                        }
                        else -> {
                            timeSheetRequest?.checkinDate = String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                            updateStartDate(timeSheetRequest?.checkinDate)
                        }
                    }
                } else {
                    // A check-out date only updates the entry; the start-date label stays as it
                    // was.
                    timeSheetRequest?.checkoutDate = String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
                }

                // The time picker opens only after a date is chosen. It is preset to the hour and
                // minute computed above and runs in 12-hour mode (false).
                val timePickerDialog = TimePickerDialog(
                    context,
                    TimePickerDialog.OnTimeSetListener { view, hourOfDay, minuteOfHour ->

                        if (isCheckIn) {
                            // Builds "H:M:00" without zero padding, so 9 and 5 give "9:5:00".
                            // updateCheckInTime then replaces it with the presenter's 12-hour
                            // form.
                            timeSheetRequest?.checkinTime =
                                hourOfDay.toString().plus(":").plus(minuteOfHour.toString()).plus(":00")
                            updateCheckInTime(timeSheetRequest?.checkinTime)
                        } else {
                            timeSheetRequest?.checkoutTime =
                                hourOfDay.toString().plus(":").plus(minuteOfHour.toString()).plus(":00")
                            updateCheckoutTime(timeSheetRequest?.checkoutTime)
                        }
                    },
                    hour, minute, false
                )
                timePickerDialog.show()
            },
            year, month, day
        )
        datePickerDialog.show()
    }

    /**
     * Fills the detail cells. Each cell is a container whose children share the ids tv_cell_title,
     * tv_cell_value and iv_cell_image, so every lookup starts from the container. Apart from the
     * views, it rewrites the entry's times and dates by status into the 12-hour text that the
     * pickers and updateTimeWorkedAgain read later, and it attaches the click listeners last.
     */
    private fun setUpView(item: TimeSheetRequest) {
        val containerShiftID = findViewById<View>(R.id.container_shift_id)
        containerShiftID.findViewById<TextView>(R.id.tv_cell_title).text = getString(R.string.verify_shift_id)
        containerShiftID.findViewById<TextView>(R.id.tv_cell_value).text = item.requestId.toString()
        // Info-only cells hide their icon, while the editable cells below show a tinted icon.
        containerShiftID.findViewById<ImageView>(R.id.iv_cell_image).setVisibility(View.GONE)

        val containerSkills = findViewById<View>(R.id.container_skills)
        containerSkills.findViewById<TextView>(R.id.tv_cell_title).text = getString(R.string.verify_skill)
        containerSkills.findViewById<TextView>(R.id.tv_cell_value).text = item.keyAttribute
        containerSkills.findViewById<ImageView>(R.id.iv_cell_image).setVisibility(View.GONE)

        val containerStatus = findViewById<View>(R.id.container_status)
        containerStatus.findViewById<TextView>(R.id.tv_cell_title).text = getString(R.string.verify_status)
        containerStatus.findViewById<TextView>(R.id.tv_cell_value).text = item.status
        containerStatus.findViewById<ImageView>(R.id.iv_cell_image).setVisibility(View.GONE)

        val containerCheckIn = findViewById<View>(R.id.container_check_in)
        containerCheckIn.findViewById<TextView>(R.id.tv_cell_title).text = getString(R.string.verify_check_in)
        containerCheckIn.findViewById<ImageView>(R.id.iv_cell_image).setImageResource(R.drawable.calendar_white)
        containerCheckIn.findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(
                ContextCompat.getColor(
                    this@MainVerifyDetailsActivity,
                    R.color.primary
                )
            )

        val containerCheckOut = findViewById<View>(R.id.container_check_out)
        containerCheckOut.findViewById<TextView>(R.id.tv_cell_title).text = getString(R.string.verify_check_out)
        containerCheckOut.findViewById<ImageView>(R.id.iv_cell_image).setImageResource(R.drawable.calendar_white)
        containerCheckOut.findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(
                ContextCompat.getColor(
                    this@MainVerifyDetailsActivity,
                    R.color.primary
                )
            )

        val containerBreak = findViewById<View>(R.id.container_break)
        containerBreak.findViewById<TextView>(R.id.tv_cell_title).text = getString(R.string.verify_break)
        containerBreak.findViewById<ImageView>(R.id.iv_cell_image).setImageResource(R.drawable.img_available)
        containerBreak.findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(
                ContextCompat.getColor(
                    this@MainVerifyDetailsActivity,
                    R.color.primary
                )
            )

        val containerTimeWorked = findViewById<View>(R.id.container_time_worked)
        containerTimeWorked.findViewById<TextView>(R.id.tv_cell_title).text = getString(R.string.verify_time_worked)
        containerTimeWorked.findViewById<ImageView>(R.id.iv_cell_image).setImageResource(R.drawable.img_available)
        containerTimeWorked.findViewById<ImageView>(R.id.iv_cell_image)
            .setColorFilter(
                ContextCompat.getColor(
                    this@MainVerifyDetailsActivity,
                    R.color.primary
                )
            )

        findViewById<TextView>(R.id.tv_title).text = item.workerName

        findViewById<TextView>(R.id.tv_schedule).formatHoursAndMinutes(
            item.duration
        )

        // The bar starts at 5 and workerRating is set to match, so an untouched bar still sends 5.
        // Each change stores the rating truncated to Int, so 3.5 becomes 3.
        findViewById<RatingBar>(R.id.rating_verify).isEnabled = true
        findViewById<RatingBar>(R.id.rating_verify).rating = 5f
        timeSheetRequest?.workerRating = 5

        findViewById<RatingBar>(R.id.rating_verify).onRatingBarChangeListener =
            object : RatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(
                    ratingBar: RatingBar?,
                    rating: Float,
                    fromUser: Boolean
                ) {
                    timeSheetRequest?.workerRating = rating.toInt()
                }
            }

        // A Committed entry has no real check-in, so the shown and stored check-in and check-out
        // are request time and request time plus duration. The break shows "-" and worked time is
        // the full duration. checkoutDate is computed by adding the duration to the joined request
        // date and time.
        when (item.status) {
            "Committed" -> {
                containerCheckIn.findViewById<TextView>(R.id.tv_cell_value)
                    .verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.requestTime))

                containerCheckOut.findViewById<TextView>(R.id.tv_cell_value)
                    .verifySetText(
                        MainVerifyPresenter.timeFormatTo12HoursLocale(
                            MainVerifyPresenter.addHoursToHours24Format(
                                item.requestTime,
                                MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.duration)
                            )
                        )
                    )
                containerBreak.findViewById<TextView>(R.id.tv_cell_value).text = "-"
                containerTimeWorked.findViewById<TextView>(R.id.tv_cell_value).formatHoursAndMinutes(item.duration)
                timeSheetRequest?.checkinTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(item.requestTime)
                timeSheetRequest?.checkoutTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        MainVerifyPresenter.addHoursToHours24Format(
                            item.requestTime,
                            MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.duration)
                        )
                    )

                timeSheetRequest?.checkinDate = item.requestDate
                timeSheetRequest?.checkoutDate =
                    MainVerifyPresenter.addHoursToDate24Format(
                        item.requestDate.plus(" ").plus(item.requestTime),
                        MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.duration)
                    )
                updateStartDate(item.requestDate)
            }
            "Active" -> {
                containerCheckIn.findViewById<TextView>(R.id.tv_cell_value)
                    .verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkinTime))

                containerCheckOut.findViewById<TextView>(R.id.tv_cell_value)
                    .verifySetText(
                        MainVerifyPresenter.timeFormatTo12HoursLocale(
                            MainVerifyPresenter.addHoursToHours24Format(
                                item.checkinTime,
                                MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.duration)
                            )
                        )
                    )
                // A break counts only when it is non-null and neither 0 nor -1. Worked time is
                // then duration minus break, so 480 and 30 show 450 minutes. Otherwise the break
                // shows "-" and worked time is the full duration.
                if (item.breakTotalTime != null && item.breakTotalTime != 0 && item.breakTotalTime != -1) {
                    containerBreak.findViewById<TextView>(R.id.tv_cell_value).formatHoursAndMinutes(item.breakTotalTime)
                    containerTimeWorked.findViewById<TextView>(R.id.tv_cell_value).formatHoursAndMinutes(item.duration!! - item.breakTotalTime!!)
                } else {
                    containerBreak.findViewById<TextView>(R.id.tv_cell_value).text = "-"
                    containerTimeWorked.findViewById<TextView>(R.id.tv_cell_value).formatHoursAndMinutes(item.duration)
                }
                timeSheetRequest?.checkinTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkinTime)
                timeSheetRequest?.checkoutTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(
                        MainVerifyPresenter.addHoursToHours24Format(
                            item.checkinTime,
                            MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.duration)
                        )
                    )
                // Keeps the break as hours-and-minutes text so the break picker and the
                // worked-time recompute can read it.
                breakTime = MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.breakTotalTime)
                updateStartDate(item.checkinDate)
            }
            "Completed" -> {
                containerCheckIn.findViewById<TextView>(R.id.tv_cell_value)
                    .verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkinTime))

                containerCheckOut.findViewById<TextView>(R.id.tv_cell_value)
                    .verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkoutTime))
                // A Completed entry shows its actual check-out and uses requestTotalTime for
                // worked time; a break of 0 or -1 shows "-".
                if (item.breakTotalTime == 0 || item.breakTotalTime == -1) {
                    containerBreak.findViewById<TextView>(R.id.tv_cell_value).text = "-"
                } else {
                    containerBreak.findViewById<TextView>(R.id.tv_cell_value).formatHoursAndMinutes(item.breakTotalTime)
                }
                containerTimeWorked.findViewById<TextView>(R.id.tv_cell_value).formatHoursAndMinutes(item.requestTotalTime)
                timeSheetRequest?.checkinTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkinTime)
                timeSheetRequest?.checkoutTime =
                    MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkoutTime)
                breakTime = MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.breakTotalTime)
                updateStartDate(item.checkinDate)
            }
            else -> {
            }
        }

        // Listeners are attached only here, after the entry is in place, so no picker opens on a
        // screen without an entry.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_verify).setOnClickListener(this)
        findViewById<View>(R.id.container_check_in).setOnClickListener(this)
        findViewById<View>(R.id.container_check_out).setOnClickListener(this)
        findViewById<View>(R.id.container_break).setOnClickListener(this)
        findViewById<CircleImageView>(R.id.iv_profile).setOnClickListener(this)
    }

    /**
     * Shows "-" for null or empty text. Otherwise it reformats "yyyy-MM-dd" text to "EEE MMM dd,
     * yyyy" through the formatDate extension.
     */
    fun updateStartDate(startDate: String?) {
        if (startDate == null) {
            findViewById<TextView>(R.id.tv_start_date).text = "-"
        } else if (startDate.isEmpty()) {
            findViewById<TextView>(R.id.tv_start_date).text = "-"
        } else {
            findViewById<TextView>(R.id.tv_start_date)
                .formatDate(startDate, "EEE MMM dd, yyyy", "yyyy-MM-dd")
        }
    }

    /**
     * Stores the presenter's 12-hour form of the picked time before recomputing, because
     * updateTimeWorkedAgain reads checkoutTime from the entry.
     */
    fun updateCheckoutTime(checkOutTime: String?) {
        timeSheetRequest?.checkoutTime = MainVerifyPresenter.timeFormatTo12Hours(checkOutTime)
        findViewById<View>(R.id.container_check_out).findViewById<TextView>(R.id.tv_cell_value)
            .verifySetText(MainVerifyPresenter.timeFormatTo12Hours(checkOutTime))
        updateTimeWorkedAgain()
    }

    /**
     * Mirrors updateCheckoutTime for check-in; the stored checkinTime must be set before
     * updateTimeWorkedAgain reads it.
     */
    fun updateCheckInTime(checkInTime: String?) {
        timeSheetRequest?.checkinTime = MainVerifyPresenter.timeFormatTo12Hours(checkInTime)
        findViewById<View>(R.id.container_check_in).findViewById<TextView>(R.id.tv_cell_value)
            .verifySetText(MainVerifyPresenter.timeFormatTo12Hours(checkInTime))
        updateTimeWorkedAgain()
    }

    /**
     * Stores the break both as unpadded "H:M" text ("1:5") and as total minutes (1 h 5 min = 65),
     * then recomputes worked time. Both strings come from Int.toString, so toInt gets numeric text
     * here.
     */
    private fun updateBreakTime(selectedHours: String, selectedMinutes: String) {
        breakTime = selectedHours.plus(":").plus(selectedMinutes)
        timeSheetRequest?.breakTotalTime = selectedHours.toInt() * 60 + selectedMinutes.toInt()
        findViewById<View>(R.id.container_break).findViewById<TextView>(R.id.tv_cell_value).text =
            "$selectedHours hrs : $selectedMinutes mins"
        updateTimeWorkedAgain()
    }

    // Recomputes the worked time from check-in and check-out, less the break if one is set.
    private fun updateTimeWorkedAgain() {
        // Recomputes only when isUpdateAble holds; otherwise the worked-time cell and
        // requestTotalTime keep their previous values.
        if (isUpdateAble()) {
            // Each time is converted to 24-hour text and joined to its date as "yyyy-MM-dd HH:mm"
            // before parsing.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val checkinDate =
                simpleDateFormat.parse(
                    timeSheetRequest?.checkinDate.plus(" ").plus(MainVerifyPresenter.timeFormatTo24Hours(timeSheetRequest?.checkinTime))
                )
            val checkOutDate =
                simpleDateFormat.parse(
                    timeSheetRequest?.checkoutDate.plus(" ").plus(MainVerifyPresenter.timeFormatTo24Hours(timeSheetRequest?.checkoutTime))
                )
            val checkInDateTime = DateTime(checkinDate)
            val checkOutDateTime = DateTime(checkOutDate)

            // Differences are reduced within a day: 09:00 to 17:30 gives 8 hours and 510 minutes,
            // and 510 % 60 = 30. A 26-hour span shows 2 hours.
            var hoursString = (Hours.hoursBetween(checkInDateTime, checkOutDateTime).hours % 24).toString()
            var minutesString = (Minutes.minutesBetween(checkInDateTime, checkOutDateTime).minutes % 60).toString()

            if (isBreakAvailable()) {
                // With a break, the raw hours and minutes are set as a time of day on a Calendar
                // and the break is subtracted from it. So 8:30 with a 1:15 break reads back as
                // 7:15, and going below zero wraps to the previous day's hour.
                val calendar = Calendar.getInstance()
                calendar.set(
                    checkInDateTime.year,
                    checkInDateTime.monthOfYear,
                    checkInDateTime.dayOfMonth,
                    Hours.hoursBetween(checkInDateTime, checkOutDateTime).hours % 24,
                    Minutes.minutesBetween(checkInDateTime, checkOutDateTime).minutes % 60
                )
                val dateFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                // breakTime is parsed with "HH:mm". Unpadded text such as "1:5" still parses,
                // because SimpleDateFormat ignores the letter count for numeric fields unless
                // adjacent fields need it.
                val breakDate: Date? = dateFormat.parse(breakTime)
                val breakDatetime = DateTime(breakDate)
                calendar.add(Calendar.HOUR, -breakDatetime.hourOfDay().get())
                calendar.add(Calendar.MINUTE, -breakDatetime.minuteOfHour().get())

                hoursString = calendar.get(Calendar.HOUR_OF_DAY).toString()
                minutesString = calendar.get(Calendar.MINUTE).toString()
            }
            findViewById<View>(R.id.container_time_worked).findViewById<TextView>(R.id.tv_cell_value).text = "$hoursString hrs : $minutesString mins"
            // requestTotalTime comes from the displayed hours and minutes, so the total sent on
            // verify matches the cell.
            timeSheetRequest?.requestTotalTime = MainVerifyPresenter.hoursAndMinutesToMinutes(hoursString, minutesString)
        }
    }

    /**
     * Gate for recomputing worked time: neither time may be "-" or "", and both dates must be
     * non-null.
     */
    private fun isUpdateAble(): Boolean {
        return timeSheetRequest?.checkinTime != "-"
            && timeSheetRequest?.checkoutTime != "-"
            && timeSheetRequest?.checkinTime != ""
            && timeSheetRequest?.checkoutTime != ""
            && timeSheetRequest?.checkinDate != null
            && timeSheetRequest?.checkoutDate != null
    }

    /**
     * The picker guards treat "-" and "" as no stored value; callers reach them only inside let,
     * so the field is non-null at that point.
     */
    private fun isCheckInTimeUpdateAble(): Boolean {
        return timeSheetRequest?.checkinTime != "-"
            && timeSheetRequest?.checkinTime != ""
    }

    private fun isCheckOutTimeUpdateAble(): Boolean {
        return timeSheetRequest?.checkoutTime != "-"
            && timeSheetRequest?.checkoutTime != ""
    }

    private fun isCheckInDateUpdateAble(): Boolean {
        return timeSheetRequest?.checkinDate != "-"
            && timeSheetRequest?.checkinDate != ""
    }

    private fun isCheckOutDateUpdateAble(): Boolean {
        return timeSheetRequest?.checkoutDate != "-"
            && timeSheetRequest?.checkoutDate != ""
    }

    /**
     * A break counts unless it is null, empty, "-" or "0:0", or breakTotalTime is -1. "0:0" is
     * what updateBreakTime stores when zero hours and zero minutes are picked.
     */
    private fun isBreakAvailable(): Boolean {
        return (breakTime != null
            && breakTime != ""
            && breakTime != "-"
            && breakTime != "0:0"
            && timeSheetRequest?.breakTotalTime != -1)
    }

    /**
     * Does nothing once the activity is destroyed. Otherwise it dismisses only the dialog held in
     * the field, if that dialog is showing.
     */
    override fun hideLoading() {
        if (this.isDestroyed) {
            return
        }
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
    }

    override fun hideLoadingBar() {
        TODO("not implemented")
    }

    /**
     * Each call builds a new dialog and overwrites the field, so hideLoading reaches only the
     * latest one. The dialog is not shown while the activity is finishing.
     */
    override fun showLoading() {
        alertDialog = ViewUtil.createLoadingDialog(this)
        if (!isFinishing) {
            alertDialog?.show()
        }
    }

    override fun showLoadingBar() {
        TODO("not implemented")
    }

    /**
     * Shows presenter messages, and the verify confirmation, as a short toast.
     */
    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
