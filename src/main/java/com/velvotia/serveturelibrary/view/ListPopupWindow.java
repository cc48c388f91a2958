/*
 * Builds a strip of tappable text choices, one per string in array order, laid out horizontally or
 * in the layout's own orientation. A tap calls the DialogInterface.OnClickListener set on it with
 * the choice's index.
 */
package com.velvotia.serveturelibrary.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;

public class ListPopupWindow extends FrameLayout {

    /**
     * Set through setOnItemClickListener; it must be in place before the first tap.
     */
    DialogInterface.OnClickListener onClickListener;

    public ListPopupWindow(Context context, String[] strings, boolean isHorizontal) {
        super(context);

        init(strings, isHorizontal);
    }

    /**
     * Only the array constructor builds choices; this one and the next add no content.
     */
    public ListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPopupWindow(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    private void init(String[] strings, boolean isHorizontal) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.list_popup_view, null);

        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.popup_choices_linear);

        if(isHorizontal){
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

        for(int i = 0; i < strings.length; i++){
            linearLayout.addView(createChoiceTextView(strings[i], i));
        }

        addView(v);
    }

    private TextView createChoiceTextView(String text, final int position){
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.popup_text);
        // 8dp on every side, e.g. 16px at density 2.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);

        textView.setClickable(true);
        // Passes null as the dialog and the index captured when the choice was built.
        textView.setOnClickListener(v -> onClickListener.onClick(null, position));

        return textView;
    }

    public void setOnItemClickListener(DialogInterface.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

}
