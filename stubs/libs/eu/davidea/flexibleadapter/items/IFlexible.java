// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.IFlexible: one row of a FlexibleAdapter.
package eu.davidea.flexibleadapter.items;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    /**
     * A disabled item ignores clicks.
     */
    boolean isEnabled();

    /**
     * The layout inflated for this item; items with the same layout share a view type.
     */
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter adapter);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
