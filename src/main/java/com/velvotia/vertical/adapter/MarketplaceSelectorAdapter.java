/*
 * Lists marketplace names in a RecyclerView, one row per choice. A tap stores the row's position,
 * redraws every row and then calls onItemClick, an empty hook a subclass can override to act on
 * the choice.
 */
package com.velvotia.vertical.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.model.response.Marketplace;
import com.velvotia.vertical.R;

import java.util.List;

public class MarketplaceSelectorAdapter extends RecyclerView.Adapter<MarketplaceSelectorAdapter.ViewHolder> {

    protected List<? extends Marketplace> choices;
    /**
     * -1 until the first tap, then the position of the last tapped row.
     */
    private int selectedPosition = -1;

    /**
     * The context argument is not stored; rows are inflated with the parent view's context.
     */
    public MarketplaceSelectorAdapter(Context context, List<? extends Marketplace> choices) {
        this.choices = choices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new ViewHolder(inflater.inflate(R.layout.list_choice_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Marketplace choice = choices.get(position);

        holder.text.setText(choice.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // position is the one captured at bind time; notifyDataSetChanged rebinds every
                // row, so the captured values are refreshed.
                selectedPosition = position;
                notifyDataSetChanged();
                onItemClick(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    public void onItemClick(int selectedPosition){}

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.list_choice_text);
        }
    }
}
