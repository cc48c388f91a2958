/*
 * Binds time-sheet requests to rows that show check-in and check-out times, break, worked time,
 * date, worker name, status, a rating bar and verify/unverify controls. The status string picks
 * which fields fill the time and date views: "Active", "Completed" and "Committed" each read
 * different ones. Taps are passed to OnVerifyListListener, while rating changes are written
 * straight into the bound TimeSheetRequest. setList fills both the shown list and an unfiltered
 * copy, and filterList rebuilds the shown list from that copy, so setList must run before
 * filtering can find anything.
 */
package com.velvotia.serveturelibrary.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.TimeSheetRequest
import com.velvotia.serveturelibrary.requester.presenter.MainVerifyPresenter
import com.velvotia.serveturelibrary.util.ColorUtil
import com.velvotia.serveturelibrary.util.formatBreakHoursAndMinutes
import com.velvotia.serveturelibrary.util.formatDate
import com.velvotia.serveturelibrary.util.formatHoursAndMinutesShorter
import com.velvotia.serveturelibrary.util.verifySetText
import kotlinx.android.synthetic.main.item_verify.view.*

class MainVerifyAdapter(private val listener: OnVerifyListListener): RecyclerView.Adapter<MainVerifyAdapter.VerifyHolder>() {
    // Rows are drawn from this list. After filterList with empty text it is the same object as
    // originalList, not a copy.
    var itemList: MutableList<TimeSheetRequest> = mutableListOf()
    // Unfiltered items from the last setList. filterList reads it but never changes it.
    private var originalList: MutableList<TimeSheetRequest> = mutableListOf()

    // Keeps the last bound item in item, so the row click handler in onBindViewHolder can check
    // that a bind has happened.
    inner class VerifyHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        var item: TimeSheetRequest? =null
        fun bind(item: TimeSheetRequest) {
            val view = itemView
            this.item = item
            // A null status, or any value other than the three below, skips this block, so the
            // time, break and date views keep what an earlier bind of this recycled holder put
            // there.
            item.status?.apply {
                when(this) {
                    "Active" -> {
                        view.tv_title_check_in_value.verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkinTime))
                        // Check-out is not read from the model here: it is checkinTime plus
                        // duration, after the presenter turns duration in minutes into hours and
                        // minutes.
                        view.tv_title_check_out_value.verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(MainVerifyPresenter.addHoursToHours24Format(item.checkinTime, MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.duration ))))
                        if(item.breakTotalTime == null || item.breakTotalTime == 0 || item.breakTotalTime == -1){
                            view.tv_title_break_value.text = "-"
                            view.tv_title_time_worked_value.formatHoursAndMinutesShorter(item.duration)
                        }else{
                            view.tv_title_break_value.formatBreakHoursAndMinutes(item.breakTotalTime)
                            // A null break, or one of 0 or -1, counts as no break. Otherwise worked time is
                            // duration minus break, e.g. 480 - 30 = 450 minutes. This line throws
                            // if duration is null.
                            view.tv_title_time_worked_value.formatHoursAndMinutesShorter(item.duration!! - item.breakTotalTime!!)
                        }
                        // A null or empty date shows "-". Otherwise the text is parsed as
                        // yyyy-MM-dd and shown as weekday, month, day and year.
                        item.checkinDate?.apply {
                            if (this.isEmpty()) {
                                view.tv_date.text = "-"
                            }
                            else {
                                view.tv_date.formatDate(this, "EEE MMM dd, yyyy", "yyyy-MM-dd")
                            }
                        }?: run {
                            view.tv_date.text = "-"
                        }
                    }
                    "Completed" -> {
                        view.tv_title_check_in_value.verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkinTime))
                        view.tv_title_check_out_value.verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.checkoutTime))
                        // Unlike the Active case, a null break is not shown as "-" here; it goes
                        // to formatBreakHoursAndMinutes. Worked time comes from requestTotalTime
                        // instead of being computed.
                        if(item.breakTotalTime == 0 || item.breakTotalTime == -1){
                            view.tv_title_break_value.text = "-"
                        }else{
                            view.tv_title_break_value.formatBreakHoursAndMinutes(item.breakTotalTime)
                        }
                        view.tv_title_time_worked_value.formatHoursAndMinutesShorter(item.requestTotalTime)

                        item.checkinDate?.apply {
                            if (this.isEmpty()) {
                                view.tv_date.text = "-"
                            }
                            else {
                                view.tv_date.formatDate(this, "EEE MMM dd, yyyy", "yyyy-MM-dd")
                            }
                        }?: run {
                            view.tv_date.text = "-"
                        }


                    }
                    "Committed" -> {
                        // Committed rows read requestTime and requestDate instead of the check-in
                        // fields. Check-out is derived from duration, and break is always "-".
                        view.tv_title_check_in_value.verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(item.requestTime))
                        view.tv_title_check_out_value.verifySetText(MainVerifyPresenter.timeFormatTo12HoursLocale(MainVerifyPresenter.addHoursToHours24Format(item.requestTime, MainVerifyPresenter.formatMinutesToHoursAndMinutes(item.duration ))))
                        view.tv_title_break_value.text = "-"
                        view.tv_title_time_worked_value.formatHoursAndMinutesShorter(item.duration)

                        item.requestDate?.apply {
                            if (this.isEmpty()) {
                                view.tv_date.text = "-"
                            }
                            else {
                                view.tv_date.formatDate(this, "EEE MMM dd, yyyy", "yyyy-MM-dd")
                            }
                        }?: run {
                            view.tv_date.text = "-"
                        }
                    }
                }
            }

            view.tv_user_name.verifySetText(item.workerName)
            view.tv_status.verifySetText(item.status)
            view.rating_verify.isEnabled = true
            // The old listener is removed before the rating is set below. Setting it in code still
            // fires the listener, which would otherwise write this value into the item this
            // recycled holder showed before.
            view.rating_verify.setOnRatingBarChangeListener(null)

            // A null verified flag skips both branches, so button visibility and rating
            // editability stay as left by an earlier bind.
            item.verified?.apply {
                if(this) {
                    view.btn_verify.visibility = View.GONE
                    view.tv_verified.visibility = View.VISIBLE
                    view.tv_change.visibility = View.GONE
                    view.tv_unverify.visibility = View.VISIBLE
                    // An indicator bar cannot be changed by touch, so a verified rating is
                    // read-only.
                    view.rating_verify.setIsIndicator(true)
                    item.workerRating?.apply {
                        view.rating_verify.rating = this.toFloat()
                    }
                }else {
                    view.btn_verify.visibility = View.VISIBLE
                    view.tv_verified.visibility = View.GONE
                    view.tv_change.visibility = View.VISIBLE
                    view.tv_unverify.visibility = View.GONE
                    view.rating_verify.setIsIndicator(false)

                    // An unverified row with no rating yet starts at 5 on both the bar and the
                    // model's workerRating; a rating picked earlier is kept when the row is
                    // bound again.
                    val currentRating = item.workerRating ?: 5
                    view.rating_verify.rating = currentRating.toFloat()
                    item.workerRating = currentRating
                }
            }

            view.btn_verify.setBackgroundColor(ColorUtil.getPrimaryColor())
            view.tv_unverify.setTextColor(ColorUtil.getPrimaryColor())

            // The listener is attached only after the rating is set, so it records later changes
            // only. rating.toInt() truncates, e.g. 3.5 is stored as 3. Canceled rows get no
            // listener, so moving their bar never reaches the model.
            if (item.status != "Canceled") {
                view.rating_verify.setOnRatingBarChangeListener { _, rating, _ ->
                    item.workerRating = rating.toInt()
                }
            }

            // Canceled rows ignore the verify and unverify taps, so the listener only sees items
            // of other statuses.
            view.btn_verify.setOnClickListener {
                if (item.status != "Canceled") {
                    listener.verify(item)
                }
            }

            view.tv_unverify.setOnClickListener {
                if (item.status != "Canceled") {
                    listener.unVerify(item)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerifyHolder {
        return VerifyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_verify, parent, false))
    }

    override fun onBindViewHolder(holder: VerifyHolder, position: Int) {
        holder.bind(itemList[position])
        // position is fixed when this row is bound. A tap rebinds the row from that index, then
        // reports the item the holder held before the rebind.
        holder.mView.setOnClickListener{
            holder.item?.let {
                holder.bind(itemList[position])
                listener.onVerifySelected(it)
            }
        }
    }

    // Counts the shown list, so after filterList it is the number of matches, not of all items.
    override fun getItemCount(): Int {
        return itemList.size
    }

    // The host implements this interface. verify and unVerify receive the item with any
    // workerRating the user has set.
    interface OnVerifyListListener {
        fun onVerifySelected(item: TimeSheetRequest)
        fun unVerify(item: TimeSheetRequest)
        fun verify(item: TimeSheetRequest)
    }


    // A null list is ignored. Otherwise itemList is refilled in place, and originalList gets its
    // own copy, so a later filter starts from the full set.
    fun setList(itemList: List<TimeSheetRequest>?) {
        itemList?.apply {
            this@MainVerifyAdapter.itemList.clear()
            this@MainVerifyAdapter.itemList.addAll(this)
            this@MainVerifyAdapter.originalList = this.toMutableList()
            notifyDataSetChanged()
        }

    }

    // Null text does nothing. Empty text restores the full list by sharing the originalList
    // reference. Other text keeps an item only if keyAttribute, workerName and status are all
    // non-null and one of them contains the lowercased text. For example, "ab" matches a
    // keyAttribute of "XAB1".
    fun filterList(text: String?) {
        text?.let {
            if (it.isEmpty()) {
                this.itemList = this.originalList
                notifyDataSetChanged()
            } else {
                // Search text is matched literally against the lowercased fields
                val searchRegex = Regex.escape(text.toLowerCase()).toRegex()
                this.itemList = this.originalList.filter{ itemFilter -> itemFilter.keyAttribute != null && itemFilter.workerName != null && itemFilter.status != null}.filter { (it.keyAttribute!!.toLowerCase().contains(searchRegex) || it.workerName!!.toLowerCase().contains(
                    searchRegex
                )|| it.status!!.toLowerCase().contains(
                        searchRegex
                    )) }.toMutableList()
                notifyDataSetChanged()
            }
        }
    }
}
