/*
 * Binds a free-text row whose content is kept as a text resolved attribute in the attributes
 * manager. Binding stores the starting text at once, and a text watcher then stores the trimmed
 * text as the user types.
 */
package com.velvotia.serveturelibrary.requester.overview.viewholders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.TextResolvedAttribute;

public class TextViewHolder extends OverviewViewHolder
{
    
    private EditText editText;
    private TextView titleText;
    /**
     * Kept so the watcher from the previous bind can be removed before a new one is added.
     */
    private TextWatcher textWatcher;
   
    public TextViewHolder(View itemView) {
        super(itemView);
        editText = (EditText)itemView.findViewById(R.id.overview_row_edit_text);
        titleText = (TextView) itemView.findViewById(R.id.overview_row_title);
        
    }

    @Override
    public void bindView(final Attribute attribute) {
        super.bindView(attribute);
        itemView.setClickable(false);
        if (textWatcher != null) editText.removeTextChangedListener(textWatcher);
        editText.setHint(attribute.getDisplayName());
        titleText.setText(attribute.getDisplayName());
        // A null or blank default counts as empty, so "   " is stored as "".
        if (attribute.getDefaultText() == null  || attribute.getDefaultText().trim().isEmpty()) {
            editText.setText("");
            putResolvedAttribute("", attribute);
        }
        else {
            editText.setText(attribute.getDefaultText());
           putResolvedAttribute(attribute.getDefaultText(), attribute);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String text = editable.toString().trim();

                // Only edits made while the field has focus are stored, so setText calls during
                // binding do not overwrite the value; those paths store it explicitly.
                if (editText.hasFocus()) putResolvedAttribute(text, attribute);
            }
        };
        editText.addTextChangedListener(textWatcher);

    }

    @Override
    public void bindView(Attribute attribute, ResolvedAttribute resolvedAttribute) {
        super.bindView(attribute, resolvedAttribute);
       // The attribute-only bind runs first and stores the default; a resolved value then replaces
       // both the shown and the stored text.
       bindView(attribute);
        if (resolvedAttribute != null) {
            editText.setText(resolvedAttribute.getResolvedDisplayValues()[0]);
            putResolvedAttribute(resolvedAttribute.getResolvedDisplayValues()[0], attribute);
        }
        else {
            editText.setText(attribute.getDefaultText());
            putResolvedAttribute(attribute.getDefaultText(), attribute);
        }
    }
    private void putResolvedAttribute(String data, Attribute attribute) {
        // The anonymous subclass makes the display values exactly the stored string, e.g. "abc"
        // gives ["abc"], which is what index 0 reads when the row is bound again.
        attributesManager.putResolvedAttribute(attribute.getAttributeId(), new TextResolvedAttribute(attribute, data) {
            @Override
            public String[] getResolvedDisplayValues() {
                return new String[]{data};
            }
        });
    }
}
