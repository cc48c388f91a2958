/*
 * Shows a job's shifts as a checkable RecyclerView list for accepting them, and tracks which rows
 * are selected, accepted or taken by someone else. The constructor builds Request rows from the
 * job's sessions (or uses its full request list), keeps an unmerged copy, merges rows with
 * identical times into one counted row and groups request ids by start time in overlappingMap.
 * Binding reads that per-row state, and clicks on ad hoc shifts mark other shifts with the same
 * start time as overlapping, then ask the listener to refresh. Callers read back getSelectedItems,
 * which expands merged rows to all their requests, and report results through setAcceptedRequest
 * and setAcceptedByOtherUser.
 */
package com.velvotia.serveturelibrary.provider.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvotia.serveturelibrary.R
import com.velvotia.serveturelibrary.model.AdhocJobSession
import com.velvotia.serveturelibrary.model.Job
import com.velvotia.serveturelibrary.model.Request
import com.velvotia.serveturelibrary.provider.view.viewholder.JobAcceptanceItemViewHolder
import com.velvotia.serveturelibrary.util.DateUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.TimeZone
import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime

/**
 * selectable is false for bundled requests; rows then get no click listener and stay read-only.
 */
class JobAcceptanceAdapter(private val mContext: Context, job: Job,
                            private var overlappingListener: OnRefreshNeededListener?)
    : RecyclerView.Adapter<JobAcceptanceItemViewHolder>() {
    /**
     * Rows actually displayed, after identical shifts have been merged into one counted row.
     */
    private var mShiftList: MutableList<Request>
    /**
     * Every row before merging; holds the same Request objects as mShiftList plus the merged-away
     * ones, so getSelectedItems can recover them.
     */
    private val mAllShifts: MutableList<Request>
    /**
     * Job-level request; its selected, available and accepted flags override row flags when
     * binding, and its duration fills in missing end times.
     */
    private val mRequest: Request
    private val selectable: Boolean

    /**
     * One flag per original session, set once a row's shared-start-time deselection has run so
     * later rebinds don't repeat it; merging only shrinks the list, so positions stay in range.
     */
    private var isItemInitialized: BooleanArray = booleanArrayOf(false)
    // Request ids grouped by shift start time in millis
    var overlappingMap = HashMap<Long, MutableList<Int>>()

    init {
        mShiftList = ArrayList()
        mAllShifts = ArrayList()
        // Sessions, when present, are converted into fresh Request rows carrying the job id and
        // bundled flag.
        val jobSessions = job.request.jobSessions
        if (jobSessions != null) {
            isItemInitialized = BooleanArray(jobSessions.size)
            var i = 0
            for (r in jobSessions) {
                val request = Request()
                request.jobId = job.jobId
                request.setRequestDate(r.date)
                request.status = r.status
                // Throws if a session has no request id.
                request.requestId = r.requestId!!
                request.isBundled = job.request.isBundled
                if (r is AdhocJobSession) {
                    request.isAdhoc = true
                    request.adhocStartDate = r.startDate
                    request.adhocEndtDate = r.endDate
                    request.adhocKeyAttribute = r.keyAttribute
                    request.adhocLocation = r.location
                }
                mShiftList.add(request)
                isItemInitialized[i] = false
                i++
            }
        } else {
            // Without sessions, the job's own request list is used as the rows.
            mShiftList = job.allRequest
            isItemInitialized = BooleanArray(mShiftList.size)
        }
        // Snapshot taken before any merging removes rows.
        mAllShifts.addAll(mShiftList)
        mRequest = job.request
        selectable = !job.request.isBundled
        // Ad hoc jobs merge first and then group by start time, so only surviving rows enter
        // overlappingMap; other jobs group first, so merged-away ids stay in the map for
        // getSelectedItems.
        if (mRequest.isAdhoc) {
            checkForAdhocIdenticalShifts()
            checkForOverlappingAdhocShifts()
        } else {
            checkForOverlappingShifts()
            checkForIdenticalShifts()
        }
    }

    interface OnRefreshNeededListener {
        fun onRefreshList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobAcceptanceItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.job_acceptance_list_item, parent, false)
        return JobAcceptanceItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: JobAcceptanceItemViewHolder,
                                  position: Int) {
        val request = mShiftList[position]
        // Checked only when both the job and the row are selected; a selected row under an
        // unselected job shows unchecked.
        if (mRequest.isSelected && request.isSelected) {
            holder.checkbox.isChecked = true
        } else {
            holder.checkbox.isChecked = false
        }
        // Badge shows how many identical shifts this row stands for, e.g. three merged shifts show
        // 3.
        if (request.identicalShiftsCount > 1) {
            holder.badgeCount.visibility = View.VISIBLE
            holder.badgeCount.text = request.identicalShiftsCount.toString()
        } else {
            holder.badgeCount.visibility = View.GONE
        }
        // Only the job-level flag is read here; a row marked unavailable by setAcceptedByOtherUser
        // keeps its checkbox, but its click handler ignores it.
        if (!mRequest.isAvailable) {
            holder.tvApprove.setText(R.string.shift_unavailable)
            holder.tvApprove.visibility = View.VISIBLE
            holder.checkbox.visibility = View.GONE
            holder.checkbox.isEnabled = false
        } else {
            holder.tvApprove.setText(R.string.shift_accepted)
            if (mRequest.isAccepted || request.isAccepted) {
                holder.checkbox.visibility = View.GONE
                holder.checkbox.isEnabled = false
                holder.tvApprove.visibility = View.VISIBLE
            } else {
                holder.checkbox.visibility = View.VISIBLE
                holder.checkbox.isEnabled = true
                holder.tvApprove.visibility = View.GONE
            }
        }
        holder.tvDay.text = getDayText(request)
        holder.tvDateAndTime.text = getDateTimeText(request)
        val keyAttribute = request.adhocKeyAttribute
        val location = request.adhocLocation
        if (StringUtils.isNotEmpty(keyAttribute)) {
            holder.keyAttribute.text = keyAttribute
            holder.keyAttribute.visibility = View.VISIBLE
        } else {
            holder.keyAttribute.visibility = View.GONE
        }
        if (StringUtils.isNotEmpty(location)) {
            holder.location.text = location
            holder.location.visibility = View.VISIBLE
        } else {
            holder.location.visibility = View.GONE
        }
        // The checkbox itself takes no clicks, so every toggle goes through the container's click
        // listener below.
        holder.checkbox.isClickable = false
        // Overlapping rows are greyed; every branch sets a colour because views are recycled.
        if (request.isOverlapping) {
            holder.itemContainer.setBackgroundColor(
                    ContextCompat.getColor(holder.itemContainer.context, R.color.unselected_color))
        } else {
            holder.itemContainer.setBackgroundColor(
                    ContextCompat.getColor(holder.itemContainer.context, R.color.white_full))
        }
        if (selectable) {
            // Ad hoc rows with status type 3 or 2 sharing a start time with another shift are
            // deselected on their first bind only.
            if (request.isAdhoc &&
                    (request.statusType == 3 ||
                            request.statusType == 2)) {
                if (!isItemInitialized[position]) {
                    // Shifts sharing a start time with another shift start out deselected
                    if (overlappingMap[request.adhocStartDate!!.millis]!!.size > 1) {
                        request.isSelected = false
                        holder.checkbox.isChecked = false
                        isItemInitialized[position] = true
                    }
                }
            }
            // Overlapping rows cannot be checked until the conflicting row is unchecked.
            holder.checkbox.isEnabled = !request.isOverlapping
            holder.itemContainer.setOnClickListener {
                // Row-level flags gate clicks; ad hoc rows branch on status type, other rows
                // simply toggle.
                if (request.isAvailable && !request.isAccepted) {
                    if (request.isAdhoc) {
                        if (request.statusType == 3 ||
                                request.statusType == 2) {
                            onAdhocJobClick(holder, request)
                        }
                        if (request.statusType == 8) {
                            onAdhocInterestClick(holder, request)
                        }
                    } else {
                        // position is the one captured at bind time.
                        holder.checkbox.isChecked = !holder.checkbox.isChecked
                        mShiftList[position].isSelected = holder.checkbox.isChecked
                    }
                }
            }
        }
    }

    /**
     * Plain toggle with no overlap handling; indexOf finds the row through Request equality.
     */
    private fun onAdhocInterestClick(holder: JobAcceptanceItemViewHolder, request: Request) {
        holder.checkbox.isChecked = !holder.checkbox.isChecked
        mShiftList[mShiftList.indexOf(request)].isSelected = holder.checkbox.isChecked
    }

    /**
     * Toggles the row unless it is overlapping, then updates every other row under the same start
     * time: checking this row deselects them and marks them overlapping, unchecking clears their
     * overlap. E.g. ids 5 and 7 both at 09:00: checking 5 greys and deselects 7; unchecking 5
     * frees 7. No notify is called here; the listener is asked to refresh instead.
     */
    private fun onAdhocJobClick(holder: JobAcceptanceItemViewHolder, request: Request) {
        if (request.isAvailable) {
            if (!request.isOverlapping) {
                holder.checkbox.isChecked = !holder.checkbox.isChecked
                request.isSelected = holder.checkbox.isChecked
            }

            if (overlappingMap[request.adhocStartDate!!.millis]!!.size > 1) {
                for (reqId in overlappingMap[request.adhocStartDate!!.millis]!!) {
                    if (request.requestId != reqId) {
                        for (r in mShiftList) {
                            if (r.requestId == reqId) {
                                if (holder.checkbox.isChecked) {
                                    r.isSelected = false
                                    r.setIsOverlapping(true)
                                } else {
                                    r.setIsOverlapping(false)
                                }
                            }
                        }
                    }
                }
            }
            overlappingListener?.onRefreshList()
        }
    }

    /**
     * Falls back to the request time when there is no ad hoc start, and to start plus the job
     * duration in minutes when there is no end; e.g. 09:00 with duration 90 gives 09:00 - 10:30.
     * The zone suffix is the device default zone's short name, with daylight time judged at the
     * start.
     */
    private fun getDateTimeText(request: Request): String {
        var from = request.adhocStartDate
        var to = request.adhocEndtDate
        if (from == null) {
            from = request.requestDateTime
        }
        if (to == null) {
            to = from!!.plusMinutes(mRequest.duration)
        }

        val sb = StringBuilder()
        sb.append(DateUtil.getRequestDateString(from!!.toDate(), DateUtil.getTinyDatePattern())).append(" ")
                .append(DateUtil.getTimeFromDateTime(from)).append(" - ")
                .append(DateUtil.getTimeFromDateTime(to)).append(" ")
                .append(Calendar.getInstance().timeZone.let { it.getDisplayName(it.inDaylightTime(from!!.toDate()), TimeZone.SHORT) })

        return sb.toString()
    }

    /**
     * Uses the ad hoc start when present, otherwise the request time.
     */
    private fun getDayText(request: Request): String {
        return if (request.adhocStartDate != null) {
            DateUtil.getRequestDateString(request.adhocStartDate!!.toDate(), DateUtil.dayOfDatePattern)
        } else {
            DateUtil.getRequestDateString(request.requestDateTime.toDate(), DateUtil.dayOfDatePattern)
        }
    }

    override fun getItemCount(): Int {
        return mShiftList.size
    }

    /**
     * Accepted rows are left as they are; everything else becomes selected.
     */
    fun selectAll() {
        val size = mShiftList.size
        for (i in 0 until size) {
            if (!mShiftList[i].isAccepted) {
                mShiftList[i].isSelected = true
            }

        }
        notifyDataSetChanged()
    }


    /**
     * A selected request whose start time is in overlappingMap expands to every request in
     * mAllShifts listed under that time with the same end and jobId, including rows merged away
     * as identical. Otherwise the
     * request is added on its own.
     */
    fun getSelectedItems(): List<Request> {
        val items = ArrayList<Request>()
        for (request in mShiftList) {
            if (request.isSelected) {
                // Lookup is keyed by requestDateTime; each id under that key is expanded to the
                // rows of mAllShifts with the same end time and job id, so an id whose end differs
                // is dropped. Two selected rows sharing a start time each add the whole group, so
                // a request can appear more than once.
                if (overlappingMap[request.requestDateTime.millis] != null &&
                        (overlappingMap[request.requestDateTime.millis]!!.size) > 0) {

                    for (requestId in overlappingMap[request.requestDateTime.millis]!!) {
                        val reqList = ArrayList<Request>()
                        for (r in mAllShifts) {
                            if (r.requestId == requestId &&
                                    r.requestEndDateTime.isEqual(request.requestEndDateTime.millis) &&
                                    r.jobId == request.jobId) {
                                reqList.add(r)
                            }
                        }
                        items.addAll(reqList)
                    }
                } else {
                    items.add(request)

                }
            }

        }
        return items
    }

    /**
     * Matches by request id on displayed rows only; merged-away rows in mAllShifts keep their
     * flags.
     */
    fun setAcceptedRequest(acceptedRequest: Request) {
        val size = mShiftList.size
        for (i in 0 until size) {
            if (mShiftList[i].requestId == acceptedRequest.requestId) {
                mShiftList[i].isAccepted = true
                mShiftList[i].isSelected = false
            }

        }
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own list after merging, not a copy.
     */
    fun getAllRequests(): List<Request> {
        return mShiftList
    }

    /**
     * Marks matching rows unavailable and deselected; their clicks are then ignored.
     */
    fun setAcceptedByOtherUser(requestId: Int) {
        val size = mShiftList.size
        for (i in 0 until size) {
            if (mShiftList[i].requestId == requestId) {
                mShiftList[i].isAvailable = false
                mShiftList[i].isSelected = false
            }

        }
        notifyDataSetChanged()
    }

    /**
     * True if at least one displayed row is still available and not accepted; false for an empty
     * list.
     */
    fun anyAvailableRequest(): Boolean {
        for (request in mShiftList) {
            if (request.isAvailable && !request.isAccepted) {
                return true
            }
        }
        return false
    }

    /**
     * Accepted rows keep their selection state.
     */
    fun deselectAll() {
        val size = mShiftList.size
        for (i in 0 until size) {
            if (!mShiftList[i].isAccepted) {
                mShiftList[i].isSelected = false
            }

        }
        notifyDataSetChanged()
    }

    /**
     * Pairwise scan in which two ad hoc rows count as identical when start and end match and key
     * attribute and location match ignoring case, both of which must be non-null on the earlier
     * row. E.g. three such rows: the first gets count 3 and the other two are removed.
     */
    private fun checkForAdhocIdenticalShifts() {
        val requestsToRemove = ArrayList<Request>()

        for (i in mShiftList.indices) {
            val currentRequest = mShiftList[i]
            // Rows already queued for removal are not counted again, so each group is counted
            // once, by its first row.
            if (requestsToRemove.contains(currentRequest) || currentRequest.adhocStartDate == null) {
                continue
            }

            var identicalCount = 1
            for (j in i + 1 until mShiftList.size) {
                val nextRequest = mShiftList[j]

                if (currentRequest.adhocStartDate!!.isEqual(nextRequest.adhocStartDate!!.millis) &&
                        currentRequest.adhocEndtDate!!.isEqual(nextRequest.adhocEndtDate!!.millis) &&
                        currentRequest.adhocKeyAttribute != null && currentRequest
                                .adhocKeyAttribute!!
                                .equals(nextRequest.adhocKeyAttribute, true) && currentRequest
                                .adhocLocation != null &&
                        currentRequest.adhocLocation!!.equals(nextRequest.adhocLocation, true)) {
                    identicalCount++
                    if (!requestsToRemove.contains(nextRequest)) {
                        requestsToRemove.add(nextRequest)
                    }
                }
            }
            currentRequest.identicalShiftsCount = identicalCount
        }

        // Removal waits until after the scan so indices stay valid during the loop.
        mShiftList.removeAll(requestsToRemove)
    }


    /**
     * Groups request ids by ad hoc start time in millis; the loop stops at the first row without a
     * start, so rows after it get no entry.
     */
    private fun checkForOverlappingAdhocShifts() {
        for (request in mShiftList) {
            if (request.adhocStartDate == null) {
                break
            }
            if (overlappingMap[request.adhocStartDate!!.millis] == null) {
                overlappingMap[request.adhocStartDate!!.millis] = ArrayList()
            }

            val list: MutableList<Int>?
            list = overlappingMap[request.adhocStartDate!!.millis]
            if (list != null) {
                list.add(request.requestId)
                overlappingMap.put(request.adhocStartDate!!.millis, list)
            }
        }

    }


    /**
     * Non-ad hoc rows count as identical when start, end and job id all match; the first row of
     * each group keeps the count.
     */
    private fun checkForIdenticalShifts() {
        val requestsToRemove = ArrayList<Request>()

        for (i in mShiftList.indices) {
            val currentRequest = mShiftList[i]
            if (requestsToRemove.contains(currentRequest) || currentRequest.requestDateTime == null) {
                continue
            }

            var identicalCount = 1
            for (j in i + 1 until mShiftList.size) {
                val nextRequest = mShiftList[j]

                if (currentRequest.requestDateTime.isEqual(nextRequest.requestDateTime.millis) &&
                        currentRequest.requestEndDateTime.isEqual(nextRequest.requestEndDateTime.millis) && currentRequest.jobId == nextRequest
                                .jobId) {
                    identicalCount++
                    if (!requestsToRemove.contains(nextRequest)) {
                        requestsToRemove.add(nextRequest)
                    }
                }
            }
            currentRequest.identicalShiftsCount = identicalCount
        }

        mShiftList.removeAll(requestsToRemove)
    }

    /**
     * Same grouping by request start time; it runs before merging, so ids of rows merged away are
     * included, and it stops at the first row without a start.
     */
    private fun checkForOverlappingShifts() {
        for (request in mShiftList) {
            if (request.requestDateTime == null) {
                break
            }
            if (overlappingMap[request.requestDateTime.millis] == null) {
                overlappingMap[request.requestDateTime.millis] = ArrayList()
            }

            val list: MutableList<Int>?
            list = overlappingMap[request.requestDateTime.millis]
            if (list != null) {
                list.add(request.requestId)
                overlappingMap.put(request.requestDateTime.millis, list)
            }
        }

    }
}
