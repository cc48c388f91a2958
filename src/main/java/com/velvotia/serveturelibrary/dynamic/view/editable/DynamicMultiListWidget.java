/*
 * Shows a field name next to a comma-separated list of the multi-choice field's current
 * selections. When the widget is editable, a tap opens a picker activity, passing the whole field
 * as the "field" extra. The chosen ids come back through onActivityResult, which the host must
 * forward; it updates the field, redraws the value text and asks the callback to show any child
 * fields. nameTv and valueTv are set in createView, so setTextValue can only run after createView
 * has run.
 */
package com.velvotia.serveturelibrary.dynamic.view.editable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiLevelMultiListActivity;
import com.velvotia.serveturelibrary.dynamic.activity.DynamicMultiListActivity;
import com.velvotia.serveturelibrary.dynamic.model.ActivityResultExpecting;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;

public class DynamicMultiListWidget extends DynamicWidgetView<MultiListDynamicField> implements View.OnClickListener, ActivityResultExpecting {

    /**
     * Request code that marks results from this widget. The single-list widget uses 137, so a
     * result from one kind of picker is never taken by the other kind of widget.
     */
    public static final int REQUEST_CODE = 136;
    private TextView nameTv;
    private TextView valueTv;

    public DynamicMultiListWidget(Context context, MultiListDynamicField dynamicField, boolean active, int layout) {
        super(context, dynamicField, active, layout);
    }

    @Override
    protected View createView(int layout) {
        // This uses the layout passed in, unlike the text widget, which inflates a fixed layout.
        View view =inflate(getContext(),layout,null);
        nameTv= (TextView) view.findViewById(R.id.dynamic_field_name);
        valueTv = (TextView) view.findViewById(R.id.dynamic_field_value);
        errorText =  (TextView) view.findViewById(R.id.tv_error);
        // The click listener is set on the widget itself, not on the inflated view. Non-editable
        // widgets ignore taps.
        if(isEditable()) {
            setClickable(true);
            setOnClickListener(this);
        }
        nameTv.setText(getDynamicField().getDisplayName());

        setTextValue();
        return view;
    }

    /**
     * Rebuilds the value text from the field's choice list. It only moves the views when their
     * layout params are RelativeLayout params; other parents just get the new text.
     */
    private void setTextValue(){
        String commaSeparatedString = ViewUtil.createCommaSeparatedString(getDynamicField().getChoiceList());
        if(nameTv.getLayoutParams() instanceof RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameTv.getLayoutParams();
            RelativeLayout.LayoutParams valueLayoutParams = (RelativeLayout.LayoutParams) valueTv.getLayoutParams();
            // For a long value the text moves below the name, and for a short one it sits right of
            // the name with the name centred. For example, "Red, Blue" (9 characters) stays beside
            // the name, while a 31-character string moves below it. Each branch removes the other
            // branch's rule, so repeated calls switch back and forth without piling up rules.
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

    public boolean isChild() {
        return getDynamicField().isChild();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // widget type 15 is the multi-level list
        if(getDynamicField().getWidgetType() == 15) {
            intent = new Intent(getContext(), DynamicMultiLevelMultiListActivity.class);
        }else {
            intent = new Intent(getContext(), DynamicMultiListActivity.class);
        }
        intent.putExtra("field",getDynamicField());
        startActivityForResult(intent, REQUEST_CODE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, DynamicField.ShowChildrenCallback showChildrenCallback) {
        // Every multi-list widget uses the same request code. Comparing field_id with this
        // widget's attribute id is what decides which widget takes the result. A missing field_id
        // reads as -1.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            int field_id = data.getIntExtra("field_id", -1);
            if (field_id == getDynamicField().getAttributeId()) {
                ArrayList<Integer> listChoices = data.getIntegerArrayListExtra("list_choices");
                getDynamicField().setListChoices(listChoices);
                setTextValue();
                // This runs after the text has been redrawn, passing whether the field is now
                // filled.
                showChildrenCallback.showChildren(getDynamicField().getAttributeId(), getDynamicField().isFilled());
            }
        }
    }
}
