package com.velvotia.serveturelibrary.util.multilevelrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.model.AccordionListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the rows currently shown by a MultiLevelRecyclerView. Expanding a row inserts its
 * children into the given list right after it, and collapsing removes them again, so subclasses
 * can read the row at a position straight from the list they passed in. The list must be mutable.
 */
public abstract class MultiLevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AccordionListItem> items;

    public MultiLevelAdapter(List<AccordionListItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Expands a collapsed row or collapses an expanded one. Rows without children are left alone.
     */
    void toggleItem(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        AccordionListItem item = items.get(position);
        if (!item.hasChildren()) {
            return;
        }
        if (item.isExpanded()) {
            collapseItem(position);
        } else {
            expandItem(position);
        }
    }

    private void expandItem(int position) {
        AccordionListItem item = items.get(position);
        List<AccordionListItem> children = item.getChildren();
        items.addAll(position + 1, children);
        item.setExpanded(true);
        notifyItemRangeInserted(position + 1, children.size());
    }

    /**
     * Removes every row below the item that is deeper than it, so expanded grandchildren go too
     * and come back collapsed.
     */
    private void collapseItem(int position) {
        AccordionListItem item = items.get(position);
        List<AccordionListItem> removed = new ArrayList<>();
        int next = position + 1;
        while (next < items.size() && items.get(next).getLevel() > item.getLevel()) {
            AccordionListItem descendant = items.remove(next);
            descendant.setExpanded(false);
            removed.add(descendant);
        }
        item.setExpanded(false);
        notifyItemRangeRemoved(position + 1, removed.size());
    }
}
