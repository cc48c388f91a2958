/*
 * Shows a field name next to the text of the single-choice field's current selection. When the
 * widget is editable, a tap opens a single-list picker (multi-level for one widget type), passing
 * the field as the "field" extra. The choice comes back through onActivityResult, which the host
 * must forward; it stores the selection, redraws the value and tells the callback to show child
 * fields. setTextValue uses the views found in createView, so createView must run first.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicSingleListActivity;
import com.velvotia.serveturelibrary.dynamic.model.ActivityResultExpecting;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.util.ViewUtil;

public class DynamicSingleListWidget extends DynamicWidgetView<SingleListDynamicField> implements View.OnClickListener ,ActivityResultExpecting{

    /**
     * Request code for single-list picker results. It differs from the multi-list code 136, so
     * each kind of widget only handles results from its own pickers.
     */
    public static final int REQUEST_CODE = 137;
    private TextView nameTv;
    private TextView valueTv;

    public DynamicSingleListWidget(Context context, SingleListDynamicField dynamicField, boolean active,int layout) {
        super(context, dynamicField, active,layout);
    }

    @Override
    protected View createView(int layout) {
        View view =inflate(getContext(),layout,null);
        nameTv= (TextView) view.findViewById(R.id.dynamic_field_name);
        valueTv = (TextView) view.findViewById(R.id.dynamic_field_value);
        errorText =  (TextView) view.findViewById(R.id.tv_error);
        // Only editable widgets take clicks. Read-only ones just show the current value.
        if(isEditable()) {
            setClickable(true);
            setOnClickListener(this);
        }
        nameTv.setText(getDynamicField().getDisplayName());

        setTextValue();
        return view;
    }

    /**
     * The value text comes from the field's choice list, formatted the same way as in the
     * multi-list widget.
     */
    private void setTextValue(){
        String commaSeparatedString = ViewUtil.createCommaSeparatedString(getDynamicField().getChoiceList());

        if(nameTv.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueTv.getLayoutParams();
            // Values over 30 characters are placed under the name, and shorter ones go to its
            // right. Removing the opposite rule first keeps the view from holding both BELOW and
            // RIGHT_OF after the value changes length.
            if(commaSeparatedString.length() > 30) {
                nameLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                valueLayoutParams.removeRule(RelativeLayout.RIGHT_OF);
                valueLayoutParams.addRule(RelativeLayout.BELOW, R.id.dynamic_field_name);
            } else {
                nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                valueLayoutParams.removeRule(RelativeLayout.BELOW);
                valueLayoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.dynamic_field_name);
            }
        }
        valueTv.setText(commaSeparatedString);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // widget type 15 is the multi-level list
        if(getDynamicField().getWidgetType() == 15) {
            intent = new Intent(getContext(), DynamicMultiLevelSingleListActivity.class);
        } else {
            intent = new Intent(getContext(), DynamicSingleListActivity.class);
        }
        intent.putExtra("field", getDynamicField());
        // The result arrives through onActivityResult, not through a return value here.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, DynamicField.ShowChildrenCallback showChildrenCallback) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            int field_id = data.getIntExtra("field_id", -1);
            // A missing field_id reads as -1. Only a result for this widget's attribute id is
            // applied.
            // The picker's back press sends no list_choice; the selection is then kept.
            if (field_id == getDynamicField().getAttributeId() && data.hasExtra("list_choice")) {
                // The default 0 is never used, because the condition above has already checked
                // that the extra is present.
                int listChoise = data.getIntExtra("list_choice", 0);
                getDynamicField().setSelection(listChoise);
                setTextValue();
                // This runs after setSelection, so the filled state it passes reflects the new
                // choice.
                showChildrenCallback.showChildren(getDynamicField().getAttributeId(), getDynamicField().isFilled());
            }
        }
    }

}
