/*
 * Abstract FrameLayout base for the dynamic form widgets, each bound to one DynamicField of type
 * T. The constructor stores the field and the editable flag and then calls createView, so
 * subclasses can read both while building their views. createView runs before the subclass's own
 * field initializers. The base also routes activity launches through the owning fragment, sets a
 * touch-feedback background when made clickable, and shows or hides an error label that subclasses
 * may assign.
 */
package com.velvotia.serveturelibrary.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.util.LanguageManager;

public abstract class DynamicWidgetView<T extends DynamicField> extends FrameLayout {
    private T dynamicField;
    private boolean editable;
    private DynamicFieldFragment dynamicFieldFragment;
    /**
     * Set through setDynamicFieldChangeListener and may be null, so a subclass must check it
     * before notifying.
     */
    protected DynamicFieldChangeListener changeListener;
    /**
     * Stays null unless a subclass assigns it in createView; setErrorState does nothing while it
     * is null.
     */
    protected TextView errorText;

    public DynamicWidgetView(Context context, T dynamicField, boolean editable, int layout) {
        super(context);
        this.dynamicField = dynamicField;
        this.editable = editable;
        init(layout);
    }

    public void setDynamicFieldChangeListener(DynamicFieldChangeListener changeListener){
        this.changeListener = changeListener;
    }

    public boolean isEditable(){
        return editable;
    }

    /**
     * The returned root becomes this frame's child, so findViewById called on the widget later
     * reaches the inflated views.
     */
    private void init(int layout){
        View root = createView(layout);
        addView(root);
    }

    public void refreshView(){}

    /**
     * Inflates the widget's root view, which is then added to this view.
     * @param layout The layout to be inflated
     * @return The inflated view
     */
    protected abstract View createView(int layout);

    public void setDynamicFieldFragment(DynamicFieldFragment dynamicFieldFragment){
        this.dynamicFieldFragment = dynamicFieldFragment;
    }

    public T getDynamicField() {
        return dynamicField;
    }

    public void setDynamicField(T dynamicField) {
        this.dynamicField = dynamicField;
    }

    /**
     * setDynamicFieldFragment must have been called first. A nested fragment hands the launch to
     * its parent, so the result is delivered to the parent fragment.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (dynamicFieldFragment.getParentFragment() != null) {
            dynamicFieldFragment.getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            dynamicFieldFragment.startActivityForResult(intent, requestCode);
        }
    }

    public boolean hasChildElements(){
        return dynamicField.getChildAttribs() != null;
    }


    @Override
    public void setClickable(boolean clickable) {
        // Takes the theme's selectableItemBackground for touch feedback, and recycles the
        // TypedArray once the drawable has been read.
        if (clickable) {
            int[] attrs = new int[]{android.R.attr.selectableItemBackground};
            TypedArray a = getContext().obtainStyledAttributes(attrs);
            Drawable background = a.getDrawable(0);
            a.recycle();
            this.setBackgroundDrawable(background);
        } else {
            this.setBackgroundDrawable(null);
        }
        super.setClickable(clickable);

    }

    public boolean isDisplay(){
        return getDynamicField().isDisplay();
    }

    public void setErrorState(boolean error, String errorMessage){
        if(errorText != null){
            if(error){
                // A null or empty message falls back to the localized general error text.
                if(errorMessage == null || errorMessage.isEmpty()){
                    errorText.setText(LanguageManager.getInstance().getString(R.string.dynamic_widget_general_error));
                }else {
                    errorText.setText(errorMessage);
                }
                errorText.setVisibility(VISIBLE);
            }else{
                errorText.setVisibility(GONE);
            }
        }
    }
}
