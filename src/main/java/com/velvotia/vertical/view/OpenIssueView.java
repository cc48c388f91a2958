/*
 * Collapsible panel whose hidden part holds a late check box, a no-show check box and a lateness
 * count, which callers read through the getters. Tapping the toggle button flips the panel open or
 * closed, and the arrow icon is swapped to match. The open state is not kept in a field but read
 * from the container's visibility, so open(), close() and taps stay consistent whichever one is
 * used.
 */
package com.velvotia.vertical.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velvotia.serveturelibrary.view.CountView;
import com.velvotia.vertical.R;

/**
 * An expandable layout that reveals the late and no show designations. It has 2 boolean checks,
 * late and no show, and a CountView for the lateness.
 */
public class OpenIssueView extends FrameLayout implements View.OnClickListener {

    private FrameLayout toggleButton;
    private LinearLayout issuesContainer;
    private CheckBox lateCheckBox, noShowCheckBox;
    private CountView lateCountView;

    private ImageView indicator;

    public OpenIssueView(Context context) {
        super(context);
        init();
    }

    public OpenIssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpenIssueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.open_issue_view, null);

        toggleButton = root.findViewById(R.id.open_issue_button);
        issuesContainer = root.findViewById(R.id.open_issue_container);
        lateCheckBox = root.findViewById(R.id.late_checkbox);
        noShowCheckBox = root.findViewById(R.id.no_show_checkbox);
        lateCountView = root.findViewById(R.id.late_count_view);
        indicator = root.findViewById(R.id.open_issue_indicator);

        toggleButton.setOnClickListener(this);

        addView(root);
        // Runs after the views are found so the panel starts collapsed with the down arrow until
        // the user or a caller opens it.
        close();
    }

    @Override
    public void onClick(View v) {
        // Decides by current visibility: a VISIBLE container is closed, and any other state, GONE
        // or INVISIBLE, is opened.
        if(isOpen())
            close();
        else
            open();
    }

    private boolean isOpen() {
        // INVISIBLE counts as closed here, the same as GONE.
        return issuesContainer.getVisibility() == VISIBLE;
    }

    public void open() {
        issuesContainer.setVisibility(VISIBLE);
        indicator.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
    }

    public void close() {
        issuesContainer.setVisibility(GONE);
        indicator.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
    }

    public boolean isLateChecked() {
        return lateCheckBox.isChecked();
    }

    public boolean isNoShowChecked() {
        return noShowCheckBox.isChecked();
    }

    /**
     * Returns the count view's value whether or not the panel is open or the late box is checked;
     * the two are read independently.
     */
    public int getCount() {
        return lateCountView.getCount();
    }
}
