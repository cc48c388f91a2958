/*
 * Shows an earnings summary header followed by one row per earnings entry, with the header at
 * position 0 and each entry at its list index plus one. The header view is built in code and given
 * the whole EarningsTotals, while rows are inflated from a layout and filled with name and amount
 * text. A tap on a row is passed to the OnItemClickListener together with that row's entry.
 */
package com.velvotia.serveturelibrary.provider.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.provider.model.EarningsTotals;
import com.velvotia.serveturelibrary.view.EarningsHeader;

import java.util.List;

public class EarningsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_ROW = 1;

    private EarningsTotals earnings;
    private List<EarningsTotals.EarningRow> monthlyEarningList;
    private OnItemClickListener listener;

    public EarningsAdapter(EarningsTotals earnings, OnItemClickListener listener) {
        this.listener = listener;
        this.earnings = earnings;
        // The row list is fetched once here; item count and binding both use this reference.
        this.monthlyEarningList = earnings.getEarningRows();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // The header is created in code and sized to fill the parent rather than inflated from
            // a layout.
            EarningsHeader headerLayout = new EarningsHeader(parent.getContext());
            headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new HeaderViewHolder(headerLayout);
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.earnings_row, parent, false);
        return new EarningsRowViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EarningsRowViewHolder) {
            // Position 1 holds the first entry, so one is subtracted to skip the header slot.
            EarningsTotals.EarningRow row = monthlyEarningList.get(position - 1);
            EarningsRowViewHolder earningsRowViewHolder = (EarningsRowViewHolder) holder;
            earningsRowViewHolder.bind(row, listener);
            earningsRowViewHolder.name.setText(row.getName());
            earningsRowViewHolder.earnings.setText(row.getAmountDisplay());
        } else {
            EarningsHeader header = (EarningsHeader)holder.itemView;
            header.setEarnings(earnings);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still shows one item.
        return monthlyEarningList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
    }

    public class EarningsRowViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView earnings;

        public EarningsRowViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.earning_row_name);
            earnings = itemView.findViewById(R.id.earning_row_earnings);
        }

        public void bind(final EarningsTotals.EarningRow item, final OnItemClickListener listener) {
            // The click listener is replaced on every bind, so a recycled row reports the entry it
            // currently shows.
            itemView.setOnClickListener(v -> listener.onItemClick(item));
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(EarningsTotals.EarningRow singleEarnings);
    }
}
