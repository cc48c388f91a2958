/*
 * Drives a combined sort-and-filter list: row 0 is the sort header, rows 1 to 3 are the location,
 * address and date sort choices, row 4 is the filter header, and rows from 5 on are the skills.
 * Every item row shares one click listener, which reads the row position from the view tag set at
 * bind time. It then either replaces the single sort option or toggles that skill in the selected
 * list, and asks for the affected rows to be rebound. The caller reads the outcome back through
 * getSortOption and getSelectedSkills; the selected list is the one passed to the constructor,
 * changed in place.
 */
package com.velvotia.serveturelibrary.provider.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.provider.presenter.IProviderAvailableSessionsSortFilterScreen;
import com.velvotia.serveturelibrary.util.LocationUtil;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.List;

public class AvailableSessionsSortFilterAdapter extends RecyclerView.Adapter<AvailableSessionsSortFilterAdapter.Holder> {

    private Context context;

    private List<ListChoice> skills;
    /**
     * Skills currently ticked; clicks toggle entries in this same list object, and
     * getSelectedSkills returns it as is, so whoever passed it in sees each change.
     */
    private List<ListChoice> selectedSkills;
    private IProviderAvailableSessionsSortFilterScreen.SortOption sortOption;

    /**
     * Only item rows get this listener, so the headers at 0 and 4 never arrive here; the tag holds
     * the position stored by onBindViewHolder.
     */
    private final View.OnClickListener onItemClickListener = view -> {
        Object tag = view.getTag();
        if (tag != null) {
            int position = (int)tag;
            if (position == 1 || position == 2 || position == 3) {
                // Sorting by location needs location permission; without it an alert is shown and
                // the current sort option is left unchanged.
                if (position == 1 && !LocationUtil.checkLocationPermission(context)) {
                    ViewUtil.showBasicAlertDialog(context, context.getString(R.string.userHasToEnableLocationAlertTitle),
                            context.getString(R.string.userHasToEnableLocationAlertMessage),
                            context.getString(R.string.userHasToEnableLocationAlertPositiveButtonText),
                            null, null);
                    return;
                }
                // Row positions 1, 2 and 3 map to sort values 0, 1 and 2; for example tapping row
                // 3 asks for value 2, and onBindViewHolder checks row 3 when the option is
                // SORT_BY_DATE.
                IProviderAvailableSessionsSortFilterScreen.SortOption newSortOption =
                        IProviderAvailableSessionsSortFilterScreen.SortOption.getSortOptionByValue(position - 1);
                if (sortOption != newSortOption) {
                    sortOption = newSortOption;
                    // All three sort rows are rebound so the old choice loses its check and the
                    // new one gains it.
                    notifyItemChanged(1);
                    notifyItemChanged(2);
                    notifyItemChanged(3);
                }
            }
            else {
                // Skills start at row 5, so row 5 is the first skill; contains and remove depend
                // on how ListChoice defines equality.
                ListChoice skill = skills.get(position - 5);
                if (selectedSkills.contains(skill)) {
                    selectedSkills.remove(skill);
                } else {
                    selectedSkills.add(skill);
                }
                notifyItemChanged(position);
            }
        }
    };

    public AvailableSessionsSortFilterAdapter(Context context,
                                              List<ListChoice> skills,
                                              List<ListChoice> selectedSkills,
                                              IProviderAvailableSessionsSortFilterScreen.SortOption sortOption) {
        this.context = context;
        this.skills = skills;
        this.selectedSkills = selectedSkills;
        this.sortOption = sortOption;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == 4) {
            return 0; // header
        }
        return 1; // item
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            Holder holder = Holder.newHeaderInstance(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
            return holder;
        }
        View view = inflater.inflate(R.layout.list_item_sort_filter, parent, false);
        view.setOnClickListener(onItemClickListener);
        return new Holder(view);
    }

    @Override
    public int getItemCount() {
        // With no skills the filter header and skill rows are left out, giving 4 rows; with 3
        // skills the count is 3 + 1 + 4 = 8.
        int count = 0;
        if (!skills.isEmpty()) {
            // filter header and skill items
            count += skills.size() + 1;
        }

        // sort header and the three sort options
        count += 4;

        return count;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (position == 0) {
            //Sort header
            holder.tvTitle.setText(R.string.available_sessions_sort_title);
        } else if (position == 1) {
            //location
            holder.tvTitle.setText(R.string.available_sessions_sort_by_location);
            holder.setChecked(sortOption == IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_LOCATION);
        } else if (position == 2) {
            //address
            holder.tvTitle.setText(R.string.available_sessions_sort_by_address);
            holder.setChecked(sortOption == IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_ADDRESS);
        } else if (position == 3) {
            holder.tvTitle.setText(R.string.available_sessions_sort_by_date);
            holder.setChecked(sortOption == IProviderAvailableSessionsSortFilterScreen.SortOption.SORT_BY_DATE);
        } else if (position == 4) {
            holder.tvTitle.setText(R.string.available_sessions_filter_title);
        }
        else {
            //skills
            ListChoice skill = skills.get(position - 5);
            holder.tvTitle.setText(skill.getItemDisplay());
            holder.setChecked(selectedSkills.contains(skill));
        }

        // The click listener reads this tag; it is reset on every bind, so a recycled view reports
        // the row it now shows.
        holder.itemView.setTag(position);
    }

    public IProviderAvailableSessionsSortFilterScreen.SortOption getSortOption() {
        return sortOption;
    }

    public List<ListChoice> getSelectedSkills() {
        return selectedSkills;
    }

    /**
     * Headers and item rows both use this holder; the title is the view with id text1, and
     * setChecked has no effect unless that view is a CheckedTextView.
     */
    static class Holder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        static Holder newHeaderInstance(View itemView) {
            Holder holder = new Holder(itemView);
            // Header styling is applied once when the holder is created, not on each bind.
            holder.itemView.setBackgroundResource(R.color.sort_filter_header_background);
            holder.tvTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.sort_filter_header_font));
            return holder;
        }

        Holder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(android.R.id.text1);
        }

        public void setChecked(boolean checked) {
            if (tvTitle instanceof CheckedTextView) {
                ((CheckedTextView)tvTitle).setChecked(checked);
            }
        }
    }
}
