/*
 * Displays SingleChoiceItem rows with a label and a check icon, where at most one row is marked.
 * The mark is tracked by the adapter's selectedPosition, not by the items. A tap stores that row's
 * position, rebinds the whole list so the previously marked row loses its check, and then calls
 * onItemClick, which does nothing here and can be overridden to react. Callers can set the initial
 * mark with the three-argument constructor and read the current one with getSelectedPosition.
 */
package com.velvotia.serveturelibrary.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;
import com.velvotia.serveturelibrary.util.ColorUtil;

import java.util.List;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.ViewHolder> {

    public List<? extends SingleChoiceItem> choices;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    /**
     * -1 means no row is marked, since no adapter position equals it.
     */
    private int selectedPosition = -1;

    public SingleChoiceAdapter(Context context, List<? extends SingleChoiceItem> choices) {
        this.choices = choices;

        selectedDrawable = context.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_015);
        selectedDrawable.setColorFilter(ColorUtil.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        unselectedDrawable = context.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_000);
        unselectedDrawable.setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Marks the row at selectedPosition on first display; any value outside 0..getItemCount()-1
     * leaves every row unmarked.
     */
    public SingleChoiceAdapter(Context context, List<? extends SingleChoiceItem> choices, int selectedPosition) {
        this(context, choices);

        this.selectedPosition = selectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rowView = layoutInflater.inflate(R.layout.list_choice_row, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        SingleChoiceItem listChoice = choices.get(position);
        holder.text.setText(listChoice.getItemDisplay());

        if (selectedPosition == position) {
            holder.checkbox.setImageDrawable(selectedDrawable);
        } else {
            holder.checkbox.setImageDrawable(unselectedDrawable);
        }

        holder.itemView.setOnClickListener(v -> {
            selectedPosition = position;
            // The whole list is rebound rather than one row, because the previously marked row's
            // position is not kept and that row must also switch to the unselected icon.
            this.notifyDataSetChanged();
            onItemClick(selectedPosition);
        });
    }

    public void onItemClick(int selectedPosition) {
        return;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView text;
        ImageView checkbox;

        public ViewHolder(View itemView) {
            super(itemView);

            text = itemView.findViewById(R.id.list_choice_text);
            checkbox = itemView.findViewById(R.id.list_choice_checkbox);
        }
    }
}
