// Stand-in for FlexibleAdapter's eu.davidea.viewholders.FlexibleViewHolder: a row holder whose clicks
// go to the adapter's OnItemClickListener.
package eu.davidea.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * stickyHeader is accepted for the callers' sake; the adapter pins header items itself.
     */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        mAdapter = adapter;
        view.setOnClickListener(this);
    }

    public View getContentView() {
        return itemView;
    }

    @Override
    public void onClick(View view) {
        int position = getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION && mAdapter.mItemClickListener != null
                && mAdapter.getItem(position).isEnabled()) {
            mAdapter.mItemClickListener.onItemClick(position);
        }
    }
}
