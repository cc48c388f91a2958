/*
 * Turns a list of Attribute objects into overview rows: it picks a view holder by attribute type,
 * binds it to the value held for that attribute by AttributesManager, and routes row taps to
 * pickers or list screens. Subclasses decide which attributes fill which positions through
 * getAttributeForPosition and usesResolvedAttribute. Both getItemViewType and onBindViewHolder
 * call getAttributeForPosition, so the two must agree, and a null attribute becomes a title row.
 * List choices are launched through attributesManager.createResultActivity with a request code,
 * while the time and date-time pickers write a DateTimeResolvedAttribute straight into the manager
 * and then call notifyAttributesDataChanged, which subclasses can override to rebuild their rows
 * before the refresh. The adapter also acts as the click callback for image rows.
 */
package com.velvotia.serveturelibrary.requester.adapter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelMultiListActivity;
import com.velvotia.serveturelibrary.dynamic.view.ImageViewHolder;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.DateTimeResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.requester.activity.MultiListActivity;
import com.velvotia.serveturelibrary.requester.activity.SingleListActivity;
import com.velvotia.serveturelibrary.requester.controller.AttributesManager;
import com.velvotia.serveturelibrary.requester.overview.viewholders.CountViewHolder;
import com.velvotia.serveturelibrary.requester.overview.viewholders.DateRangeViewHolder;
import com.velvotia.serveturelibrary.requester.overview.viewholders.DateTimeViewHolder;
import com.velvotia.serveturelibrary.requester.overview.viewholders.FlagViewHolder;
import com.velvotia.serveturelibrary.requester.overview.viewholders.OverviewViewHolder;
import com.velvotia.serveturelibrary.requester.overview.viewholders.TextViewHolder;
import com.velvotia.serveturelibrary.requester.overview.viewholders.TimeViewHolder;
import com.velvotia.serveturelibrary.requester.overview.viewholders.TitleValueViewHolder;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseOverviewFragmentAdapter extends RecyclerView.Adapter<OverviewViewHolder> implements ImageViewHolder.ImageViewHolderClickCallback {

    /**
     * View type ids produced by getItemViewTypeFromAttribute and switched on in
     * onCreateViewHolder; each must stay distinct, and any new one needs a case in both places.
     */
    public static final int TITLE_VALUE_TYPE = 1;
    public static final int DATE_TIME_TYPE = 2;
    public static final int TITLE_TYPE = 3;
    public static final int COUNT_TYPE = 4;
    public static final int TEXT_TYPE = 5;
    public static final int IMAGE_TYPE = 6;
    public static final int FLAG_TYPE = 7;
    public static final int DATE_RANGE_TYPE = 8;
    public static final int TIME_TYPE = 9;

    private CompositeDisposable compositeDisposable;

    /**
     * Used to build intents, to show the picker dialogs, and is handed to the date-range and image
     * view holders.
     */
    protected Context context;
    /**
     * Source of the resolved value for each row, target of the values the pickers set, and
     * launcher for the result screens.
     */
    protected AttributesManager attributesManager;


    public BaseOverviewFragmentAdapter(AttributesManager attributesManager, Context context) {
        this.context = context;
        this.attributesManager = attributesManager;
        compositeDisposable = new CompositeDisposable();
    }

    /**
     * A view type without a case leaves viewHolder null and returns it unchanged, so only the ids
     * produced by getItemViewTypeFromAttribute are supported. TITLE_TYPE uses a plain
     * OverviewViewHolder, and TIME_TYPE reuses the title-value layout with its own holder.
     */
    @Override
    public OverviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        OverviewViewHolder viewHolder = null;
        switch (viewType) {
            case TEXT_TYPE:
                viewHolder = new TextViewHolder(inflater.inflate(R.layout.overview_text_row, parent, false));
                break;
            case TITLE_VALUE_TYPE:
                viewHolder = new TitleValueViewHolder(inflater.inflate(R.layout.overview_title_value_row, parent, false));
                break;
            case TITLE_TYPE:
                viewHolder = new OverviewViewHolder(inflater.inflate(R.layout.overview_title_row, parent, false));
                break;
            case DATE_TIME_TYPE:
                viewHolder = new DateTimeViewHolder(inflater.inflate(R.layout.overview_date_time_row, parent, false));
                break;
            case DATE_RANGE_TYPE:
                viewHolder = new DateRangeViewHolder(inflater.inflate(R.layout.overview_date_range_row, parent, false), context);
                break;
            case COUNT_TYPE:
                viewHolder = new CountViewHolder(inflater.inflate(R.layout.overview_count_row, parent, false));
                break;
            case IMAGE_TYPE:
                // The adapter passes itself as the image holder's callback, so add, delete and
                // surface taps on image rows come back to addClicked, deleteClicked and
                // surfaceClicked.
                viewHolder = new ImageViewHolder(inflater.inflate(R.layout.dynamic_image_row, parent, false), context, this);
                break;
            case FLAG_TYPE:
                viewHolder = new FlagViewHolder(inflater.inflate(R.layout.overview_flag_row, parent, false));
                break;
            case TIME_TYPE:
                viewHolder = new TimeViewHolder(inflater.inflate(R.layout.overview_title_value_row, parent, false));
                break;
        }
        if (viewHolder != null) {
            viewHolder.setAttributesManager(attributesManager);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final OverviewViewHolder holder, final int position) {
        // A null attribute gets neither binding nor a click listener here, so a subclass that
        // returns null for a position must bind that row itself.
        final Attribute attribute = getAttributeForPosition(position);
        if (attribute != null) {
            final String attributeType = attribute.getType();
            switch (attributeType) {
                case "date_range":
                    // Date-range rows are bound to two values stored under the fixed ids -6 and -2
                    // rather than to the attribute's own id, using the two-value bindView without
                    // the usesResolvedAttribute flag.
                    holder.bindView(attribute, attributesManager.getResolvedAttribute(-6),
                            attributesManager.getResolvedAttribute(-2));
                    break;
                case "image":
                    // Image rows look their value up by record id, so each copied instance shows
                    // its own data.
                    holder.bindView(attribute, attributesManager.getResolvedAttribute(attribute.getRecordId()), usesResolvedAttribute(position));
                    break;
                default:
                    holder.bindView(attribute, attributesManager.getResolvedAttribute(attribute.getAttributeId()), usesResolvedAttribute(position));
                    break;
            }
            holder.itemView.setClickable(true);
            // The lambda captures this bind's position, which onItemClick passes on to
            // notifyItemChanged.
            holder.itemView.setOnClickListener(v -> onItemClick(attribute, holder, position));
        }
    }



    /**
     * Types without a case here, such as text, flag and count, do nothing when tapped.
     */
    protected void onItemClick(Attribute attribute, OverviewViewHolder holder, int position) {
        switch (attribute.getType()) {
            case "time":
                showTimePicker(attribute);
                break;
            case "date_time":
                showDateTimePicker(attribute);
                break;
            case "single_list":
                Intent singleListActivity = new Intent(context, SingleListActivity.class);
                singleListActivity.putExtra("attribute", (Parcelable) attribute);
                singleListActivity.putExtra("items", new ArrayList<>(attribute.getChoiceList()));
                attributesManager.createResultActivity(singleListActivity, 1056);
                break;
            case "multi_list":
                Intent multiListActivity;
                // Multi-level widget type uses the dynamic multi-level list
                if (attribute.getWidgetType() == 15) {
                    multiListActivity =
                            new Intent(context, DynamicMultiLevelMultiListActivity.class);
                } else {
                    multiListActivity = new Intent(context, MultiListActivity.class);

                }
                multiListActivity.putExtra("attribute", (Parcelable) attribute);

                // The list screen gets a fresh list built by getMultiListChoices, with the stored
                // selection merged in, instead of the attribute's own choice list.
                multiListActivity.putExtra("items", getMultiListChoices(attribute));
                attributesManager.createResultActivity(multiListActivity,
                        1060);
                break;
            case "date_range":
            case "image":
                // Date-range and image rows expand or collapse in place, and only that row is
                // rebound.
                attribute.setExpanded(!attribute.isExpanded());
                notifyItemChanged(position);
                break;
        }
    }

    /**
     * Starts from the current date and time and passes true for ignoreValidTime, so any time of
     * day is accepted. The chosen time is stored under the attribute id, then all rows are
     * refreshed.
     */
    private void showTimePicker(Attribute attribute) {
        final Calendar calendar = Calendar.getInstance();
        createTimePicker((timePicker, hourOfDay, minute) -> {
            // Only hour and minute change, so the stored value keeps today's date and the seconds
            // and milliseconds that Calendar.getInstance returned.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            attributesManager.putResolvedAttribute(attribute.getAttributeId(),
                    new DateTimeResolvedAttribute(attribute, calendar));
            notifyAttributesDataChanged();
        }, calendar, true);

    }

    /**
     * Builds the selection shown on the multi-list screen from each choice's copy(), overlaid with
     * any stored selection. For example, with choices of ids 1, 2 and 3 and a stored list holding
     * id 2 marked selected, the result is 1 unselected, 2 selected and 3 unselected. With no
     * stored value the copies keep their own selected flags. The stored data must be an ArrayList
     * of ListChoice, since it is cast to that type.
     */
    private ArrayList<ListChoice> getMultiListChoices(Attribute attribute) {
        ArrayList<ListChoice> updatedChoices = new ArrayList<>();
        for (ListChoice list: attribute.getChoiceList()) {
            updatedChoices.add(list.copy());
        }
        ResolvedAttribute ra = attributesManager.getResolvedAttribute(attribute.getAttributeId());
        if (ra != null && ra.getResolvedData() != null) {
            ArrayList<ListChoice> resolvedChoiceList = (ArrayList<ListChoice>) ra.getResolvedData();
            for (ListChoice choice: updatedChoices) {
                // Cleared first so that a choice missing from the stored list ends up unselected
                // rather than keeping its default.
                choice.setSelected(false);
                for (ListChoice resolvedChoice: resolvedChoiceList) {
                    if (choice.getId() == resolvedChoice.getId()) {
                        choice.setSelected(resolvedChoice.isSelected());
                        // Only the first stored entry with a matching id is used.
                        break;
                    }
                }
            }
        }
        return updatedChoices;
    }


    /**
     * Opens on the date held by cal. The minimum date is set to one second before now, so days
     * before today cannot be picked.
     */
    private void createDatePicker(DatePickerDialog.OnDateSetListener listener, Calendar cal) {
        new DatePickerDialog(context, listener, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            }


        }.show();
    }

    /**
     * Wraps the given listener with a check that runs once per dialog. With ignoreValidTime true
     * any time is forwarded. Otherwise a time counts as valid when cal's day of year or year
     * differs from today's, or when it is not earlier than the current hour and minute. For
     * example, at 14:30 today, 14:29 shows the error dialog, 14:30 is forwarded, and 13:00 on
     * another date is forwarded.
     */
    private void createTimePicker(final TimePickerDialog.OnTimeSetListener listener,
                                  final Calendar cal, final boolean ignoreValidTime) {
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

            // Only the first onTimeSet call made on this dialog is acted on; any later call is
            // ignored.
            boolean first = true;

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (first) {
                    first = false;
                    boolean validTime = false;
                    Calendar today = Calendar.getInstance();
                    int compareDay = cal.get(Calendar.DAY_OF_YEAR);
                    int todayDay = today.get(Calendar.DAY_OF_YEAR);
                    int compareYear = cal.get(Calendar.YEAR);
                    int todayYear = today.get(Calendar.YEAR);
                    if (compareDay != todayDay || compareYear != todayYear) {
                        validTime = true;
                    } else {
                        int hour = today.get(Calendar.HOUR_OF_DAY);
                        int min = today.get(Calendar.MINUTE);
                        // Same hour needs minute >= current minute, so the current minute itself
                        // is still accepted.
                        if (hourOfDay > hour || (hour == hourOfDay && minute >= min)) {
                            validTime = true;
                        }
                    }

                    if (ignoreValidTime || validTime) {
                        listener.onTimeSet(view, hourOfDay, minute);
                    } else {
                        // A rejected time calls neither the listener nor the manager, so nothing
                        // is stored.
                        ViewUtil.showTempErrorDialog(context, LanguageManager.getInstance().getString(R.string.start_time_past_error));
                    }
                }
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
    }


    /**
     * Asks for a date first and then a time, building one Calendar from both before storing it
     * under the attribute id. The date picker opens on today, and the time step passes false for
     * ignoreValidTime, so a past time is rejected only when the chosen date is today.
     */
    private void showDateTimePicker(final Attribute attribute) {
        createDatePicker(new DatePickerDialog.OnDateSetListener() {
            // As in createTimePicker, only the first onDateSet call on this dialog opens the time
            // picker.
            boolean first = true;

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (first) {
                    first = false;
                    final Calendar calendar = Calendar.getInstance();
                    // Month is zero-based on both DatePicker and Calendar, so it can be copied
                    // straight across.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    // The same calendar is both the value that gets stored and the date that
                    // createTimePicker compares with today.
                    createTimePicker((timeView, hourOfDay, minute) -> {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        attributesManager.putResolvedAttribute(attribute.getAttributeId(),
                                new DateTimeResolvedAttribute(attribute, calendar));
                        notifyAttributesDataChanged();
                    }, calendar, false);
                }

            }
        }, Calendar.getInstance());


    }



    /**
     * May return null for a title row; getItemViewType maps null to TITLE_TYPE and
     * onBindViewHolder skips it.
     */
    public abstract Attribute getAttributeForPosition(int position);

    /**
     * Becomes the third bindView argument for every row type except date_range.
     */
    public abstract boolean usesResolvedAttribute(int position);

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeFromAttribute(getAttributeForPosition(position));
    }

    /**
     * Any type not listed, for example single_list, multi_list, place or location, falls to the
     * title-value row.
     */
    private int getItemViewTypeFromAttribute(Attribute attribute) {
        if (attribute == null) {
            return BaseOverviewFragmentAdapter.TITLE_TYPE;
        }
        int viewType = 0;
        switch (attribute.getType()) {
            case "text":
                viewType = BaseOverviewFragmentAdapter.TEXT_TYPE;
                break;
            case "date_time":
                viewType = BaseOverviewFragmentAdapter.DATE_TIME_TYPE;
                break;
            case "image":
                viewType = BaseOverviewFragmentAdapter.IMAGE_TYPE;
                break;
            case "date_range":
                viewType = BaseOverviewFragmentAdapter.DATE_RANGE_TYPE;
                break;
            case "flag":
                viewType = BaseOverviewFragmentAdapter.FLAG_TYPE;
                break;
            case "time":
                viewType = BaseOverviewFragmentAdapter.TIME_TYPE;
                break;
            case "count":
                viewType = BaseOverviewFragmentAdapter.COUNT_TYPE;
                break;
            default:
                viewType = BaseOverviewFragmentAdapter.TITLE_VALUE_TYPE;
                break;
        }
        return viewType;
    }

    /**
     * Hook for subclasses: OverviewFragmentAdapter overrides it to rebuild its visible list before
     * the full refresh.
     */
    public void notifyAttributesDataChanged() {
        notifyDataSetChanged();
    }


    /**
     * Package-private so that AdvancedOptionsAdapter, in the same package, can clear an image
     * instance's stored value.
     */
    void removeResolvedAttributeData(Attribute attribute) {
        attributesManager.removeResolvedAttribute(attribute);
    }

    /**
     * CompositeDisposable.clear disposes whatever it holds and leaves the container usable for new
     * additions.
     */
    public void clearDisposables() {
        compositeDisposable.clear();
    }
}
