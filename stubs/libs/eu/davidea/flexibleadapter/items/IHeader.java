// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.IHeader: marks a section header item.
package eu.davidea.flexibleadapter.items;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The items after a header, up to the next header, form its section. With sticky headers on, the
 * header of the topmost visible section stays pinned at the top of the list.
 */
public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
