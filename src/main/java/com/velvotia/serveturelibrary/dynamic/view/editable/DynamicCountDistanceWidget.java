/*
 * Edits a count as free text in a fixed layout, writing each parsed integer straight to the field.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;

public class DynamicCountDistanceWidget extends DynamicWidgetView<CountDynamicField> {

    private EditText value;
    private TextView name;

    public DynamicCountDistanceWidget(Context context, CountDynamicField dynamicField, boolean editable, int layout) {
        super(context, dynamicField, editable, layout);
    }

    @Override
    protected View createView(int layout) {
        // The layout argument is ignored; this layout is always inflated.
        View root = inflate(getContext(), R.layout.dynamic_distance_count, null);
        name = (TextView) root.findViewById(R.id.dynamic_distance_count_name);
        value = (EditText) root.findViewById(R.id.dynamic_distance_count);
        errorText = root.findViewById(R.id.tv_error);
        name.setText(getDynamicField().getDisplayName());
        // The text box is not filled from the field's count, so it starts with whatever the layout
        // defines.
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or unparsable text, such as "abc" or a number beyond int range, leaves the
                // previous count in place. " 12 " is trimmed and stored as 12.
                if(s == null || s.toString().trim().isEmpty()){
                    return;
                }
                int val;
                try {
                    val = Integer.valueOf(s.toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                getDynamicField().setCount(val);
            }
        });
        return root;
    }
}
