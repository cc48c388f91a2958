/*
 * Wraps the earnings_header layout and sends a totals object to it: the total string goes to the
 * text view and the monthly list goes to the embedded EarningsGraph.
 */
package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.provider.model.EarningsTotals;

public class EarningsHeader extends FrameLayout {

    private EarningsGraph earningsGraph;
    private TextView earningsTotalTv;
    private EarningsTotals earnings;

    public EarningsHeader(Context context) {
        super(context);
        init();
    }

    public EarningsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EarningsHeader(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        // Inflated against this view but not attached, so its layout params can be resolved before
        // addView adds it filling this frame.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.earnings_header, this, false);

        earningsTotalTv = (TextView) v.findViewById(R.id.earnings_header_toal_earnings);
        earningsGraph = (EarningsGraph) v.findViewById(R.id.earnings_header_graph);

        addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEarnings(EarningsTotals earnings) {
        this.earnings = earnings;
        earningsTotalTv.setText(earnings.getEarningsString());
        // The graph builds its labels and asks for a new layout from this list, so the header's
        // height follows the number of months.
        earningsGraph.setEarnings(earnings.getMonthlyEarnings());
    }


}
