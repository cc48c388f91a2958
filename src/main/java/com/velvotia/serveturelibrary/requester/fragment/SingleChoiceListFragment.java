/*
 * Shows an attribute's choice list as a vertical list, and tapping a row resolves the attribute
 * with that choice. getInstance builds the fragment and onCreateView inflates a padded
 * RecyclerView. Once the activity exists, the inner adapter is attached, seeded with a selected
 * position taken from a state bundle in the arguments. saveState reads that position back out of
 * the adapter, so onActivityCreated must have run first.
 */
package com.velvotia.serveturelibrary.requester.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.model.SingleChoiceItem;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.SingleListResolvedAttribute;

import java.util.List;

/**
 * This fragment handles data from an attribute list with single item selection.
 */
public class SingleChoiceListFragment extends AttributeFragment<ListChoice>  implements StatefullFragment {


    RecyclerView recyclerView;

    private static final String SELECTED_POSITION = "selected_position";


    public static SingleChoiceListFragment getInstance(List<ListChoice> choices, Attribute attribute) {
        Bundle args = new Bundle();
        // Only the attribute goes into the arguments, under the "attribute" key; the rows shown
        // later come from attribute.getChoiceList().
        args.putParcelable("attribute",  attribute);

        SingleChoiceListFragment fragment = new SingleChoiceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        float bottomPaddingDp = 24;

        // 24 dp is turned into pixels with the screen density and truncated, e.g. density 1.5
        // gives 36 px and 2.0 gives 48 px.
        int dpAsPixels = (int) (bottomPaddingDp * getResources().getDisplayMetrics().density);
        recyclerView.setPadding(0,0,0,dpAsPixels);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // -1 is handed to the adapter when no state bundle was saved.
        int selectedPosition = -1;
        Bundle savedState = getArguments().getBundle("statefull_fragment_state");
        if (savedState != null) {
            selectedPosition = savedState.getInt(SELECTED_POSITION);
        }

        recyclerView.setAdapter(new SingleChoiceAdapter(getActivity(), attribute.getChoiceList(), selectedPosition));
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        // The cast holds because onActivityCreated installs this inner adapter; onActivityCreated
        // reads the value back under the same key.
        bundle.putInt(SELECTED_POSITION, ((SingleChoiceAdapter)recyclerView.getAdapter()).getSelectedPosition());
        return bundle;
    }

    private class SingleChoiceAdapter extends com.velvotia.serveturelibrary.adapter.SingleChoiceAdapter {



        public SingleChoiceAdapter(Context context, List<? extends SingleChoiceItem> choices) {
            super(context, choices);

        }

        public SingleChoiceAdapter(Context context, List<? extends SingleChoiceItem> choices, int selectedIndex) {
            super(context, choices, selectedIndex);


        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
           super.onBindViewHolder(holder, position);
            // The listener is replaced on every bind, so a recycled row reports the choice at its
            // current position. The cast requires the list's items to be ListChoice instances.
            final SingleChoiceItem item = choices.get(position);

            holder.itemView.setOnClickListener(v -> SingleChoiceListFragment.this
                    .onAttributeValueResolved(new SingleListResolvedAttribute(SingleChoiceListFragment.this.attribute, (ListChoice) item)));
        }
    }

}
