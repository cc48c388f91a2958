/*
 * Displays ListChoice items as rows with a label and a check icon, and lets the user toggle any
 * number of them. The adapter keeps no selection state of its own. Each tap flips the selected
 * flag on the ListChoice object in the list it was given, then asks RecyclerView to rebind only
 * that row. Whoever passed in the list can therefore read the user's choices straight from the
 * same objects.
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
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.util.ColorUtil;

import java.util.List;

public class MultiChoiceAdapter extends RecyclerView.Adapter<MultiChoiceAdapter.ViewHolder> {

    /**
     * Held by reference as passed to the constructor, so toggles made here land in the caller's
     * ListChoice objects.
     */
    private List<ListChoice> choices;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    public MultiChoiceAdapter(Context context, List<ListChoice> choices) {
        this.choices = choices;

        // Both icons are loaded and tinted once here, and the same two Drawable instances are
        // given to every bound row; SRC_IN paints the tint color over the icon's own shape.
        selectedDrawable = context.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_015);
        selectedDrawable.setColorFilter(ColorUtil.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        unselectedDrawable = context.getResources().getDrawable(R.drawable.abc_btn_check_to_on_mtrl_000);
        unselectedDrawable.setColorFilter(ColorUtil.getUnselectedColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rowView = layoutInflater.inflate(R.layout.list_choice_row, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ListChoice listChoice = choices.get(position);
        holder.text.setText(listChoice.getItemDisplay());

        if (listChoice.isSelected()) {
            holder.checkbox.setImageDrawable(selectedDrawable);
        } else {
            holder.checkbox.setImageDrawable(unselectedDrawable);
        }

        holder.itemView.setOnClickListener(v -> {
            // Flips the flag on the model, then rebinds this row so onBindViewHolder picks the
            // matching icon; for example, a selected choice that is tapped becomes unselected and
            // shows the unselected icon.
            listChoice.setSelected(!listChoice.isSelected());
            this.notifyItemChanged(position);
        });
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
