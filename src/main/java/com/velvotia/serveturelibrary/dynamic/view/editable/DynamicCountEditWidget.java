/*
 * Edits a count in a text box that starts with the field's value and writes every change back.
 * Empty text is stored as 0 and anything that does not parse as -1.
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

public class DynamicCountEditWidget extends DynamicWidgetView<CountDynamicField> {

    private EditText value;
    private TextView name;

    public DynamicCountEditWidget(Context context, CountDynamicField dynamicField, boolean editable, int layout) {
        super(context, dynamicField, editable, layout);
        // This runs after createView has attached the watcher, so the setText also passes through
        // afterTextChanged and stores the parsed value again.
        value.setText(String.valueOf(dynamicField.getCount()));
    }

    @Override
    protected View createView(int layout) {
        View root = inflate(getContext(), layout, null);
        name = (TextView) root.findViewById(R.id.dynamic_edit_count_name);
        value = (EditText) root.findViewById(R.id.dynamic_edit_count_value);
        errorText = root.findViewById(R.id.tv_error);
        name.setText(getDynamicField().getDisplayName());
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                int val = 0;
                // Emptiness is tested before trimming. "" gives 0, but "  " reaches parsing, trims
                // to "" and fails, which stores -1.
                if (!s.toString().isEmpty()) {
                    try {
                        val = Integer.valueOf(s.toString().trim());
                    } catch (Exception e) {
                        // Invalid input is marked with -1
                        getDynamicField().setCount(-1);
                        return;
                    }
                }
                getDynamicField().setCount(val);

            }
        });
        return root;
    }
}
