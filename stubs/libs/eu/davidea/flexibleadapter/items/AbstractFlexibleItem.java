// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.AbstractFlexibleItem.
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    @Override
    public boolean isEnabled() {
        return true;
    }
}
