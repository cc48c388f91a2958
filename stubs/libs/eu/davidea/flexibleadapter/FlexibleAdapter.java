// Stand-in for FlexibleAdapter (eu.davidea.flexibleadapter.FlexibleAdapter): a RecyclerView adapter
// over a list of IFlexible items, with item clicks and sticky section headers.
package eu.davidea.flexibleadapter;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items;

    /**
     * The last item seen for each view type; onCreateViewHolder asks it for a holder.
     */
    private final Map<Integer, T> typeItems = new HashMap<>();

    public OnItemClickListener mItemClickListener;
    private OnStickyHeaderChangeListener stickyHeaderChangeListener;

    private boolean stickyHeaders;
    private RecyclerView recyclerView;
    private StickyHeader stickyHeader;

    /**
     * The adapter keeps its own copy of the items; null starts it empty.
     */
    public FlexibleAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /**
     * Takes an OnItemClickListener or an OnStickyHeaderChangeListener.
     */
    public FlexibleAdapter<T> addListener(Object listener) {
        if (listener instanceof OnItemClickListener) {
            mItemClickListener = (OnItemClickListener) listener;
        }
        if (listener instanceof OnStickyHeaderChangeListener) {
            stickyHeaderChangeListener = (OnStickyHeaderChangeListener) listener;
        }
        return this;
    }

    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        stickyHeaders = sticky;
        if (recyclerView != null) {
            if (sticky) {
                attachStickyHeader();
            } else {
                detachStickyHeader();
            }
        }
        return this;
    }

    /**
     * Headers here are ordinary items of the list, so they are always shown.
     */
    public FlexibleAdapter<T> showAllHeaders() {
        return this;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * The items after the header up to the next header; empty when the header is not in the list.
     */
    public List<T> getSectionItems(IHeader header) {
        List<T> section = new ArrayList<>();
        int headerPosition = items.indexOf(header);
        if (headerPosition >= 0) {
            for (int i = headerPosition + 1; i < items.size() && !(items.get(i) instanceof IHeader); i++) {
                section.add(items.get(i));
            }
        }
        return section;
    }

    public boolean addItem(int position, T item) {
        items.add(position, item);
        notifyItemInserted(position);
        return true;
    }

    public boolean addItems(int position, List<T> newItems) {
        items.addAll(position, newItems);
        notifyItemRangeInserted(position, newItems.size());
        return !newItems.isEmpty();
    }

    /**
     * Replaces the item; the payload reaches bindViewHolder.
     */
    public void updateItem(int position, T item, Object payload) {
        items.set(position, item);
        notifyItemChanged(position, payload);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        T item = items.get(position);
        int viewType = item.getLayoutRes();
        typeItems.put(viewType, item);
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return typeItems.get(viewType).createViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        items.get(position).bindViewHolder(this, holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (stickyHeaders) {
            attachStickyHeader();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        detachStickyHeader();
        this.recyclerView = null;
    }

    private void attachStickyHeader() {
        if (stickyHeader == null) {
            stickyHeader = new StickyHeader();
            recyclerView.addItemDecoration(stickyHeader);
            recyclerView.addOnScrollListener(stickyHeader.scrollListener);
        }
    }

    private void detachStickyHeader() {
        if (stickyHeader != null) {
            recyclerView.removeItemDecoration(stickyHeader);
            recyclerView.removeOnScrollListener(stickyHeader.scrollListener);
            stickyHeader = null;
        }
    }

    public interface OnItemClickListener {
        /**
         * @return true to activate the item; this adapter has no activation, so the value is unused
         */
        boolean onItemClick(int position);
    }

    public interface OnStickyHeaderChangeListener {
        void onStickyHeaderChange(int newPosition, int oldPosition);
    }

    /**
     * Draws the header of the topmost visible section over the top of the list, pushed up by the
     * next header as it arrives. The header position is worked out on every scroll (RecyclerView
     * also reports a zero scroll after a layout that changes the visible range).
     */
    private class StickyHeader extends RecyclerView.ItemDecoration {

        private int headerPosition = RecyclerView.NO_POSITION;
        private T headerItem;
        private View headerView;

        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int position = findHeaderPosition(recyclerView);
                updateHeaderView(recyclerView, position);
                if (position != headerPosition) {
                    int oldPosition = headerPosition;
                    headerPosition = position;
                    if (stickyHeaderChangeListener != null) {
                        stickyHeaderChangeListener.onStickyHeaderChange(position, oldPosition);
                    }
                }
            }
        };

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Items may have been replaced since the last scroll
            int position = findHeaderPosition(parent);
            updateHeaderView(parent, position);
            if (headerView == null) {
                return;
            }
            int top = parent.getPaddingTop();
            int height = headerView.getHeight();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                if (childPosition > position && childPosition < items.size()
                        && items.get(childPosition) instanceof IHeader) {
                    if (child.getTop() < top + height) {
                        top = child.getTop() - height;
                    }
                    break;
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            headerView.draw(canvas);
            canvas.restore();
        }

        /**
         * The nearest header at or above the first visible row, or NO_POSITION.
         */
        private int findHeaderPosition(RecyclerView parent) {
            if (parent.getChildCount() == 0) {
                return RecyclerView.NO_POSITION;
            }
            int first = parent.getChildAdapterPosition(parent.getChildAt(0));
            for (int i = Math.min(first, items.size() - 1); i >= 0; i--) {
                if (items.get(i) instanceof IHeader) {
                    return i;
                }
            }
            return RecyclerView.NO_POSITION;
        }

        /**
         * Builds and lays out a view for the header item when it differs from the one drawn last.
         */
        @SuppressWarnings("unchecked")
        private void updateHeaderView(RecyclerView parent, int position) {
            T item = position == RecyclerView.NO_POSITION ? null : items.get(position);
            if (item == headerItem && (headerView == null || headerView.getWidth() == contentWidth(parent))) {
                return;
            }
            headerItem = item;
            headerView = null;
            if (item == null) {
                return;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutRes(), parent, false);
            RecyclerView.ViewHolder holder = item.createViewHolder(view, FlexibleAdapter.this);
            item.bindViewHolder(FlexibleAdapter.this, holder, position, Collections.emptyList());
            view.measure(View.MeasureSpec.makeMeasureSpec(contentWidth(parent), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            headerView = view;
        }

        private int contentWidth(RecyclerView parent) {
            return parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
    }
}
