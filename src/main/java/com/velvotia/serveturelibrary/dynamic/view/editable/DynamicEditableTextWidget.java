/*
 * Presents a text field for a TextDynamicField and writes every edit back to that field.
 * createView builds the view from a fixed layout, shows the field's display name and any stored
 * text, and picks the keyboard type from the field's read-only flag and maximum length. A text
 * watcher then keeps the model in step with what the user types.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;

public class DynamicEditableTextWidget extends DynamicWidgetView<TextDynamicField> {

    public DynamicEditableTextWidget(Context context, TextDynamicField dynamicField, boolean active,int layout) {
        super(context, dynamicField, active,layout);
    }

    @Override
    protected View createView(int layout) {
        View view = inflate(getContext(), R.layout.dynamic_edit_text, null);
        final EditText text = (EditText) view.findViewById(R.id.dynamic_edit_text);
        TextView nameTv =  (TextView) view.findViewById(R.id.dynamic_field_name);
        errorText =  (TextView) view.findViewById(R.id.tv_error);
        nameTv.setText(getDynamicField().getDisplayName());

        // An empty display name hides the label with GONE, so it takes no space in the layout.
        if(getDynamicField().getDisplayName().equalsIgnoreCase("")){
            nameTv.setVisibility(GONE);
        }

        // The stored text is shown only when it is non-empty. This happens before the watcher is
        // added, so filling in the view does not write back to the field.
        if(getDynamicField().getText() !=null && !getDynamicField().getText().isEmpty()){
            text.setText(getDynamicField().getText());
        }

        // TYPE_NULL stops keyboard input on read-only fields.
        text.setInputType(getDynamicField().isReadOnly() == true? InputType.TYPE_NULL:InputType.TYPE_CLASS_TEXT);

        // Multi-line input for long text
        if(getDynamicField().getMaxLength() >1000) {
            text.setMaxLines(3);
            // For a maximum length over 1000, this replaces the input type set above. Read-only
            // fields still get TYPE_NULL.
            text.setInputType(getDynamicField().isReadOnly() ? InputType.TYPE_NULL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE); // this changed the one single line to multiple line
        }

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is stored trimmed of surrounding whitespace.
                if(s != null) {
                    // This runs on each edit. For example, typing "  ab " stores "ab", while the
                    // box still shows the spaces.
                    getDynamicField().setText(s.toString().trim());
                }
            }
        });
        return view;
    }
}
