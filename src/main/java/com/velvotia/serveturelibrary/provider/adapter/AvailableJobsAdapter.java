/*
 * Feeds a RecyclerView of available items of several kinds: plain requests, multi-request jobs and
 * external job search items. The source list `requests` is narrowed into `filteredRequests` by
 * allowed skill and by a toggle for "now" items (whenType 2). The result is then sorted by
 * distance from a session-chosen location or by request date; when setRequests gets a list holding
 * external job search items, it skips filtering and groups by class name instead. getItemViewType
 * picks a row kind from the item type and the configured app, and onBindViewHolder fills that row.
 * A Timer started on attach refreshes the response-time text of visible REQUEST rows once a
 * second, finding each item through the index stored at bind time, and the timer is cancelled on
 * detach.
 */
package com.velvotia.serveturelibrary.provider.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.jobsearch.model.BaseJobSearchItem;
import com.velvotia.serveturelibrary.jobsearch.model.ExternalAppliedJob;
import com.velvotia.serveturelibrary.model.AvailableListItem;
import com.velvotia.serveturelibrary.model.Job;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.Request;
import com.velvotia.serveturelibrary.provider.SessionManager;
import com.velvotia.serveturelibrary.provider.view.viewholder.AvailableItemViewHolder;
import com.velvotia.serveturelibrary.provider.view.viewholder.JobViewHolder;
import com.velvotia.serveturelibrary.provider.view.viewholder.RequestViewHolder;
import com.velvotia.serveturelibrary.util.AppConfig;
import com.velvotia.serveturelibrary.util.Config;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ExtensionsKt;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class AvailableJobsAdapter extends RecyclerView.Adapter<AvailableItemViewHolder> {

    /**
     * View type codes. BH_JOB, TEMPWORKS_JOB and RGS_JOB are only returned for BaseJobSearchItem
     * items, and all three share the session row layout with REQUEST.
     */
    private final int REQUEST = 0;
    private final int JOB = 1;
    private final int TEMPWORKS_JOB = 2;
    private final int BH_JOB = 3;
    private final int RGS_JOB = 4;
    private OnAvailableSessionClickedListener onAvailableSessionClickedListener;
    /**
     * Source list, held by reference; removeItem deletes from it directly, so the caller's list
     * changes too.
     */
    private List<AvailableListItem> requests;
    /**
     * The list actually displayed. It is always this one instance, cleared and refilled, so
     * adapter positions and stored boundRequestIndex values index into it.
     */
    private List<AvailableListItem> filteredRequests = new ArrayList<>();
    /**
     * Skills allowed by the filter; null or empty means no skill filtering.
     */
    private List<ListChoice> unfilteredSkills;
    /**
     * When false, items with whenType 2 are dropped by filterRequests.
     */
    private boolean showNowJobs = true;
    private Timer timer;
    private RecyclerView recyclerView;
    private JobsTimeTask jobsTimeTask;

    public AvailableJobsAdapter(RecyclerView recyclerView, List<AvailableListItem> requests, List<ListChoice> skills, OnAvailableSessionClickedListener onAvailableSessionClickedListener) {
        this.recyclerView = recyclerView;
        this.requests = requests;
        this.unfilteredSkills = skills;
        // The constructor always runs the normal filter, even for lists holding BaseJobSearchItem
        // items; only setRequests takes the class-grouping path.
        filterRequests();
        this.onAvailableSessionClickedListener = onAvailableSessionClickedListener;
        timer = new Timer();
        // The task is created here but only scheduled when the adapter is attached.
        jobsTimeTask = new JobsTimeTask();
    }

    public void setRequests(List<AvailableListItem> requests) {
        this.requests = requests;

        // Requires a non-null list. If any item is a BaseJobSearchItem, all items are shown
        // unfiltered, sorted by fully qualified class name and then reversed. For example, items
        // of classes a.B and a.C end up with all a.C items first, and within each class the
        // original order is reversed, since the stable sort keeps it and the reverse flips it.
        if (requests.size() != 0 && hasExternalJob(requests)) {
            filteredRequests.clear();
            filteredRequests.addAll(requests);
            Collections.sort(filteredRequests, (u1, u2) -> u1.getClass().getName().compareTo(u2.getClass().getName()));
            Collections.reverse(filteredRequests);
        } else {
            filterRequests();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Ticks immediately and then every 1000 ms. A java.util.Timer cannot schedule again after
        // cancel, and a TimerTask can be scheduled only once, so this relies on a single attach.
        timer.scheduleAtFixedRate(jobsTimeTask, 0, 1000);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops the timer thread so no more refresh ticks are posted to the detached list.
        timer.cancel();
    }

    @Override
    public int getItemViewType(int position) {
        // External search items take their row kind from the app name in config. An app name not
        // listed falls back to REQUEST.
        if (filteredRequests.get(position) instanceof BaseJobSearchItem) {
          switch (AppConfig.Companion.getAppName(Config.getInstance().getAppId())) {
            case jobPro:
              return BH_JOB;
            case gigworkx:
            case pridestaffEdge:
              return BH_JOB;
            case pridestaffFinancialEdge:
              return BH_JOB;
            case rxReliefEdge:
              return BH_JOB;
            case staffmark:
              return RGS_JOB;
            case insuranceReliefEdge:
              return BH_JOB;
            case rphOnTheGo:
              return BH_JOB;
            case gospindle:
            case coregroup:
              return BH_JOB;
            case hiredynamics:
              return TEMPWORKS_JOB;
            default:
              return REQUEST;
          }
        }
        // Any other item is JOB when isJob reports true, otherwise REQUEST.
        if (filteredRequests.get(position).isJob()) {
            return JOB;
        }
        return REQUEST;
    }

    @Override
    public AvailableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only JOB uses the job row; every other code, including unknown ones, gets a session row
        // with a RequestViewHolder. This is why the BH, TEMPWORKS and RGS bind paths can cast to
        // RequestViewHolder.
        switch (viewType) {
            case JOB:
                View item_job = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.available_job_row, parent, false);
                return new JobViewHolder(item_job);
            case TEMPWORKS_JOB:
            case BH_JOB:
            case RGS_JOB:
            case REQUEST:
            default:
                View item = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.available_session_row, parent, false);
                return new RequestViewHolder(item);
        }
    }

    @Override
    public void onBindViewHolder(AvailableItemViewHolder holder, int position) {
        AvailableListItem request = filteredRequests.get(position);
        // Stored so that JobsTimeTask can find this row's item later by index into
        // filteredRequests.
        holder.boundRequestIndex = position;
        switch (holder.getItemViewType()) {
            case JOB:
                Request item = request.getRequest();
                // JOB rows assume the item is a Job; the shared request details come from
                // getRequest().
                Job job = (Job) request;
                JobViewHolder jobholder = (JobViewHolder) holder;

                int itemStatusColor = item.getStatusColor(holder.itemView.getResources());
                // mutate() gives this row its own drawable state, so tinting the circle does not
                // tint other rows built from the same resource.
                Drawable dr = holder.itemView.getResources().getDrawable(R.drawable.ic_circle).getConstantState().newDrawable().mutate();
                dr.setColorFilter(itemStatusColor, PorterDuff.Mode.SRC_IN);
                jobholder.statusIndicator.setBackgroundDrawable(dr);

                jobholder.itemType.setText(LanguageManager.getInstance().getString(R.string.list_item_type_multi));
                jobholder.numberOfRequests.setText(Integer.toString(job.getRequestNumber()));
                jobholder.jobPosition.setText(item.getJobPosition());
                jobholder.time.setText(item.getStartEndTimeString());
                jobholder.duration.setText(item.getDurationString());
                // For jobs, super-hide shows only the state and applies only when the status type
                // is 8; hide shows zip, city and state; otherwise the full location name is shown.
                if (DataManager.configInfo.isSuperHideAddress() && item.getStatusType() == 8) {
                    jobholder.location.setText(item.getState());
                } else if (DataManager.configInfo.isHideAddress()) {
                    jobholder.location.setText(item.getZipCode() + " " + item.getCity() + ", " + item.getState());
                } else {
                    jobholder.location.setText(item.getLocationFullName());
                }

                // The location row's visibility depends only on zip, city and state all being
                // non-empty, whatever text was chosen above.
                if (StringUtils.isNotEmpty(item.getZipCode()) && StringUtils.isNotEmpty(item.getCity()) && StringUtils.isNotEmpty(item.getState())) {
                    jobholder.locationHolder.setVisibility(View.VISIBLE);
                } else {
                    jobholder.locationHolder.setVisibility(View.GONE);
                }

                jobholder.hideResponseTime();

                // Status icon priority: not applied with status type 8 shows available, then
                // applied, then whenType 2 shows now, and anything else shows scheduled.
                if (!item.isApplied() && item.getStatusType() == 8) {
                    jobholder.statusIndicator.setImageResource(R.drawable.img_available);
                } else if (item.isApplied()) {
                    jobholder.statusIndicator.setImageResource(R.drawable.img_applied);
                } else if (item.getWhenType() == 2) {
                    jobholder.statusIndicator.setImageResource(R.drawable.ic_now);
                } else {
                    jobholder.statusIndicator.setImageResource(R.drawable.ic_scheduled);
                }

                jobholder.availablePositions.setVisibility(item.getAvailablePositionVisibility());
                jobholder.availablePositions.setText(item.getAvailablePositionText());

                // Shiftless jobs show a single request date under a start-date label and hide the
                // time block; others show the job's date range.
                jobholder.datePeriod.setText(item.isShiftless() ? item.getRequestDateString() : job.getStartEndDateString());

                jobholder.dateLabel.setText(LanguageManager.getInstance().getString(item.isShiftless() ? R.string.start_date_title : R.string.date_title));
                jobholder.timeContainer.setVisibility(ExtensionsKt.asVisibility(!item.isShiftless()));
                break;
            case BH_JOB:
                if (request instanceof BaseJobSearchItem) {
                    RequestViewHolder requestHolder = (RequestViewHolder) holder;
                    BaseJobSearchItem jobSearchItem = (BaseJobSearchItem) request;

                    // startDate must hold epoch milliseconds as a decimal string, or
                    // Long.parseLong throws. The instant is then rendered as a medium date in the
                    // device's default zone.
                    DateTime dateTime = new DateTime(Long.parseLong(jobSearchItem.getStartDate()));
                    dateTime = dateTime.withZone(DateTimeZone.forID("UTC"));
                    dateTime = new LocalDateTime(dateTime.getMillis(), DateTimeZone.getDefault())
                            .toDateTime(DateTimeZone.getDefault());
                    requestHolder.dateTitle.setText(LanguageManager.getInstance().getString(R.string.date_title));
                    requestHolder.date.setText(dateTime.toString(DateTimeFormat.mediumDate()));

                    // Super-hide shows only the region here, with no status-type condition, unlike
                    // the JOB and REQUEST rows.
                    if (DataManager.configInfo.isSuperHideAddress()) {
                        requestHolder.location.setText(jobSearchItem.getRegion());
                    } else {
                        requestHolder.location.setText(jobSearchItem.getLocationString());
                    }

                    // Visibility is based on the full location string, even when only the region
                    // is displayed; the string must be non-null.
                    if(!jobSearchItem.getLocationString().isEmpty()) {
                        requestHolder.locationHolder.setVisibility(View.VISIBLE);
                    } else {
                        requestHolder.locationHolder.setVisibility(View.GONE);
                    }

                    requestHolder.jobPosition.setText(jobSearchItem.getJobTitle());
                    requestHolder.time.setVisibility(View.GONE);
                    requestHolder.tvTimeTitle.setVisibility(View.GONE);
                }
                break;
            case TEMPWORKS_JOB:
                if (request instanceof BaseJobSearchItem) {
                RequestViewHolder requestHolder = (RequestViewHolder) holder;
                BaseJobSearchItem jobSearchItem = (BaseJobSearchItem) request;

                    // The start date is shown as the raw string, without the parsing the BH_JOB
                    // row applies.
                    requestHolder.date.setText(jobSearchItem.getStartDate());
                    requestHolder.jobPosition.setText(jobSearchItem.getJobTitle());
                    requestHolder.time.setVisibility(View.GONE);
                    requestHolder.tvTimeTitle.setVisibility(View.GONE);
                }
                break;
            case RGS_JOB:
                if (request instanceof BaseJobSearchItem) {
                RequestViewHolder requestHolder = (RequestViewHolder) holder;
                BaseJobSearchItem jobSearchItem = (BaseJobSearchItem) request;

                    requestHolder.jobPosition.setText(jobSearchItem.getJobTitle());
                    requestHolder.location.setText(jobSearchItem.getLocationString());
                    requestHolder.locationHolder.setVisibility(View.VISIBLE);
                    // RGS rows hide the date and time blocks entirely and always show the location
                    // row.
                    requestHolder.dateContainer.setVisibility(View.GONE);
                    requestHolder.timeContainer.setVisibility(View.GONE);
                }
                break;
            case REQUEST:
            default:
                if (request instanceof ExternalAppliedJob || request instanceof BaseJobSearchItem) {
                    // TODO: figure out info to display here.
                } else {
                    // Items on this path that are not external are cast to Request; any other
                    // AvailableListItem type would throw ClassCastException.
                    Request item2 = (Request) request;
                    RequestViewHolder requestHolder = (RequestViewHolder) holder;

                    requestHolder.date.setText(item2.getRequestDateString());

                    int requestStatusColor = item2.getStatusColor(holder.itemView.getResources());
                    Drawable circle = holder.itemView.getResources().getDrawable(R.drawable.ic_circle).getConstantState().newDrawable().mutate();
                    circle.setColorFilter(requestStatusColor, PorterDuff.Mode.SRC_IN);
                    requestHolder.itemType.setText(LanguageManager.getInstance().getString(R.string.list_item_type));
                    requestHolder.statusIndicator.setBackgroundDrawable(circle);
                    requestHolder.jobPosition.setText(item2.getJobPosition());
                    requestHolder.time.setText(item2.getStartEndTimeString());
                    requestHolder.duration.setText(item2.getDurationString());

                    if (DataManager.configInfo.isSuperHideAddress()) {
                        requestHolder.location.setText(item2.getState());
                    } else if (DataManager.configInfo.isHideAddress()) {
                        requestHolder.location.setText(item2.getZipCode() + " " + item2.getCity() + ", " + item2.getState());
                    } else {
                        requestHolder.location.setText(item2.getLocationFullName());
                    }

                    if (StringUtils.isNotEmpty(item2.getZipCode()) && StringUtils.isNotEmpty(item2.getCity()) && StringUtils.isNotEmpty(item2.getState())) {
                        requestHolder.locationHolder.setVisibility(View.VISIBLE);
                    } else {
                        requestHolder.locationHolder.setVisibility(View.GONE);
                    }

                    requestHolder.tvResponseTime.setText(LanguageManager.getInstance().getString(R.string.response_time_label));
                    // Initial countdown text; JobsTimeTask rewrites it every second while the row
                    // is visible.
                    requestHolder.responseTime.setText(ViewUtil.createDurationStringFromMillis(item2.getTimeTilExpires()));

                    // The response time is shown only in the "now" case (not applied, not status
                    // 8, whenType 2); the other three cases hide it.
                    if (!item2.isApplied() && item2.getStatusType() == 8) {
                        requestHolder.statusIndicator.setImageResource(R.drawable.img_available);
                        requestHolder.hideResponseTime();
                    } else if (item2.isApplied()) {
                        requestHolder.statusIndicator.setImageResource(R.drawable.img_applied);
                        requestHolder.hideResponseTime();
                    } else if (item2.getWhenType() == 2) {
                        requestHolder.statusIndicator.setImageResource(R.drawable.ic_now);
                        requestHolder.showResponseTime();
                    } else {
                        requestHolder.statusIndicator.setImageResource(R.drawable.ic_scheduled);
                        requestHolder.hideResponseTime();
                    }
                }
                break;
        }

        holder.itemView.setClickable(true);
        // The click hands back the item captured at bind time, not one re-read by position.
        holder.itemView.setOnClickListener((v) -> onAvailableSessionClickedListener.onAvailableSessionClicked(request));
    }

    @Override
    public int getItemCount() {
        return filteredRequests.size();
    }

    /**
     * Returns on the first BaseJobSearchItem found; an empty list gives false.
     */
    private Boolean hasExternalJob(List<AvailableListItem> requests) {
        for (AvailableListItem item : requests) {
            if (item instanceof BaseJobSearchItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refilters from `requests`, so it replaces any class-name grouping that setRequests applied.
     */
    public void setShowNowJobs(boolean showNowJobs) {
        this.showNowJobs = showNowJobs;
        filterRequests();
        notifyDataSetChanged();
    }

    private void filterRequests() {
        filteredRequests.clear();
        // A null or empty source leaves the display empty.
        if (requests == null || requests.size() == 0) {
            return;
        }
        // Only the first item is checked: a list starting with an ExternalAppliedJob is copied
        // whole, unfiltered and unsorted.
        if (requests.get(0) instanceof ExternalAppliedJob) {
            for (AvailableListItem request : requests) {
                filteredRequests.add(request);
            }
        } else {
            for (AvailableListItem request : requests) {
                boolean showRequest = isRequestUnfilteredBySkill(request);
                if (showRequest) {
                    // Combined with the next branch, an item passing the skill filter is kept when
                    // whenType is not 2 or showNowJobs is true; for example, whenType 2 with
                    // showNowJobs false is dropped.
                    if (request.getWhenType() == 2 && showNowJobs) {
                        filteredRequests.add(request);
                    } else if (request.getWhenType() != 2) {
                        filteredRequests.add(request);
                    }
                }
            }

            // The sort location is read from the session each time this runs, so changing it takes
            // effect on the next refilter.
            LatLng driveByLocation = SessionManager.getInstance().getLocationBySortOption();
            if (driveByLocation != null) {
                // Items lacking a request, target location or LatLng sort after all others. The
                // distances in metres from the sort location are compared exactly, so the nearer
                // item sorts first.
                Collections.sort(filteredRequests, (item1, item2) -> Double.compare(
                        distanceFromDriveBy(item1, driveByLocation), distanceFromDriveBy(item2, driveByLocation)));
            } else {
                // Date order, earliest first; every item must have a non-null request and request
                // date time.
                Collections.sort(filteredRequests, (item1, item2) -> item1.getRequest().getRequestDateTime().compareTo(item2.getRequest().getRequestDateTime()));
            }
        }
    }

    private double distanceFromDriveBy(AvailableListItem item, LatLng driveByLocation) {
        if (item.getRequest() == null || item.getRequest().getTargetLocation() == null) {
            // Double.MAX_VALUE puts such items last. Ties compare as 0, so the stable sort keeps
            // their filter order.
            return Double.MAX_VALUE;
        }
        LatLng location = item.getRequest().getTargetLocation().getLatLng();
        if (location == null) {
            return Double.MAX_VALUE;
        }
        return LocationUtil.distanceBetweenLocationsInMeters(location.latitude, location.longitude, driveByLocation.latitude, driveByLocation.longitude);
    }

    private boolean isRequestUnfilteredBySkill(AvailableListItem request) {
        // Items without a request or action attributes always pass the skill filter.
        if (request.getRequest() == null || request.getRequest().getActionAttributes() == null) {
            return true;
        }

        List<ListChoice> skills = request.getRequest().getActionAttributes().getSkillAttribute().getValueList();
        if (skills == null || skills.isEmpty()) {
            return true;
        }

        if (unfilteredSkills == null || unfilteredSkills.isEmpty()) {
            return true;
        }

        // Only the item's first skill is checked, using ListChoice equality. For example, an item
        // with skills [A, B] is hidden when only B is allowed.
        return unfilteredSkills.contains(skills.get(0));
    }

    /**
     * Replaces the allowed skills; null or empty shows every item again.
     */
    public void updateSortFilterOptions(List<ListChoice> unfilteredSkills) {
        this.unfilteredSkills = unfilteredSkills;
        filterRequests();
        notifyDataSetChanged();
    }

    public void removeItem(Request request) {
        // Removes every item with a matching request id; each item must have a non-null request.
        // The i-- re-checks the item that shifts into the freed slot: removing id 5 from [5, 5, 7]
        // removes index 0, re-checks index 0, removes again, and leaves [7].
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getRequest().getRequestId() == request.getRequestId()) {
                requests.remove(i);
                i--;
            }
        }
        filterRequests();
        notifyDataSetChanged();
    }

    public interface OnAvailableSessionClickedListener {
        void onAvailableSessionClicked(AvailableListItem request);
    }

    /**
     * Runs on the Timer's background thread; the view work is posted to the RecyclerView so it
     * runs on the UI thread.
     */
    private class JobsTimeTask extends TimerTask {
        private static final String TAG = "JobsTimeTask";

        @Override
        public void run() {
            if(recyclerView != null) {
                recyclerView.post(() -> {
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        View view = recyclerView.getChildAt(i);
                        // Only REQUEST rows are refreshed. The index check below skips rows whose
                        // stored position is past the end of a list that has shrunk since binding.
                        if (view != null && recyclerView.getChildViewHolder(view).getItemViewType() == REQUEST) {
                            RequestViewHolder holder = (RequestViewHolder) recyclerView.getChildViewHolder(view);
                            int index = holder.boundRequestIndex;

                            if (index < filteredRequests.size()) {
                                AvailableListItem item = filteredRequests.get(index);
                                holder.responseTime.setText(ViewUtil.createDurationStringFromMillis(item.getTimeTilExpires()));
                            }
                        }
                    }
                });
            }
        }
    }
}
