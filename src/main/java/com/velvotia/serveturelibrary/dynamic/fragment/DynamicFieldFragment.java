/*
 * Hosts the widgets built by a DynamicFieldManager in a LinearLayout and rebuilds that container
 * whenever fields change. A parent hands in the manager through setDynamicFieldManager, which
 * links the manager back to this fragment and fills the container; the view must already exist,
 * because the container is found in onCreateView. Image widgets call back here to view, pick, add
 * or delete images. Fields call showChildren when a parent's value changes; this updates child
 * visibility flags, asks the manager to regenerate its widgets and repopulates. Picked images
 * return through onActivityResult with request code 1232, which the manager handles before the
 * list is redrawn.
 */
package com.velvotia.serveturelibrary.dynamic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.DynamicFieldManager;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicImageWidget;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.util.ChooseProfilePhotoActivity;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ImageActivity;

import java.util.List;

public class DynamicFieldFragment extends Fragment implements DynamicImageWidget.ImageClickCallback, DynamicField.ShowChildrenCallback {

    private LinearLayout linearLayout;
    private DynamicFieldManager dynamicFieldManager;
    /**
     * Margins placed around each widget; when both are zero, widgets are added with their own
     * layout params. Set them before setDynamicFieldManager, since only later repopulations use
     * them.
     */
    private int marginTop = 0;
    private int marginBottom = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dynamic_linear, null);
        linearLayout = rootView.findViewById(R.id.dynamic_linear);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Requires onCreateView to have run first, because populating the widgets touches
     * linearLayout.
     */
    public void setDynamicFieldManager(DynamicFieldManager dynamicFieldManager) {
        this.dynamicFieldManager = dynamicFieldManager;
        this.dynamicFieldManager.setDynamicFieldFragment(this);
        populateDynamicWidgets();
    }

    public void setMargins(int top, int bottom) {
        this.marginTop = top;
        this.marginBottom = bottom;
    }

    /**
     * Clears and refills the container from the manager's current widget list. Widgets whose field
     * is named call_off_worker or repeat_session are never shown here, and widgets whose isDisplay
     * is false are skipped. With margins 8 and 16, each widget gets MATCH_PARENT width,
     * WRAP_CONTENT height, a top margin of 8 and a bottom margin of 16.
     */
    private void populateDynamicWidgets() {
        linearLayout.removeAllViews();
        for(DynamicWidgetView widget : dynamicFieldManager.getDynamicWidgets()) {
            if (!widget.getDynamicField().getName().equals("call_off_worker") && !widget.getDynamicField().getName().equals("repeat_session")) {
                if (widget.isDisplay()) {
                    if (marginTop == 0 && marginBottom == 0){
                        linearLayout.addView(widget);
                    }else{
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, marginTop, 0, marginBottom);
                        linearLayout.addView(widget, params);
                    }
                }
            }
        }
        linearLayout.invalidate();
    }

    /**
     * The manager sees every result first. Only request code 1232, the image picker started by
     * onImageClick, forces a redraw here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dynamicFieldManager.onActivityResult(requestCode, resultCode, data, this);
        if (requestCode == 1232) {
            populateDynamicWidgets();
        }
    }

    /**
     * Updates child flags across the whole field tree, then rebuilds the widgets and the container
     * so that newly shown or hidden children appear.
     */
    @Override
    public void showChildren(int attribId, boolean withValue) {
        setChildVisibility(getDynamicFieldManager().getDynamicFields(), attribId, withValue);
        dynamicFieldManager.regenerateDynamicWidgets();
        populateDynamicWidgets();
    }

    /**
     * When withValue is true, walks the tree recursively and marks each direct child of any field
     * whose id equals attribId as having a parent value. Matching is tried at every depth, so a
     * parent nested under another field is still found. When withValue is false, the work is
     * handed to hideElements.
     */
    private void setChildVisibility(List<DynamicField> fields, int attribId, boolean withValue) {
        if(withValue) {
            for (DynamicField field : fields) {
                if (field.getAttributeId() == attribId) {
                    if (field.hasChildAttribs()) {
                        List<DynamicField> children = field.getChildAttribs();
                        for (DynamicField child : children) {
                            child.setParentHasValue(withValue);
                            if (!withValue) {
                                child.clear();
                                if(child.hasChildAttribs()) {
                                    setChildVisibility(child.getChildAttribs(), child.getAttributeId(), false);
                                }
                            }
                        }
                    }
                }
                if (field.hasChildAttribs()) {
                    setChildVisibility(field.getChildAttribs(), attribId, withValue);
                }
            }
        } else {
            hideElements(fields, attribId);
        }
    }

    /**
     * Searches the tree for the field with attribId and hides its whole subtree. The search does
     * not descend below a match, because hideAllChildren handles that subtree.
     */
    private void hideElements(List<DynamicField> fields, int attribId) {
        for (DynamicField field : fields) {
            if (field.getAttributeId() == attribId) {
                if (field.hasChildAttribs()) {
                    List<DynamicField> children = field.getChildAttribs();
                    hideAllChildren(children);
                }
            } else {
                if (field.hasChildAttribs()) {
                    hideElements(field.getChildAttribs(), attribId);
                }
            }
        }
    }

    /**
     * Resets and clears each child whose isChild is true, recursing into that child's children. A
     * field whose isChild is false is left alone, and so are its descendants.
     */
    private void hideAllChildren(List<DynamicField> fields) {
        for (DynamicField child : fields) {
            if (child.isChild()) {
                child.setParentHasValue(false);
                child.clear();
                if (child.hasChildAttribs()) {
                    hideAllChildren(child.getChildAttribs());
                }
            }
        }
    }

    public DynamicFieldManager getDynamicFieldManager() {
        return dynamicFieldManager;
    }

    /**
     * A non-editable widget with an image URL opens the full-size viewer. Otherwise the attribute
     * id and the widget's custom id are stored in DataManager under attribute_id and
     * image_custom_id before the photo chooser opens. The chooser is started from the host
     * activity rather than this fragment, so the activity's onActivityResult receives the result
     * first.
     */
    @Override
    public void onImageClick(String imageUrl, DynamicImageWidget dynamicImageWidget) {
        if (imageUrl != null && !dynamicImageWidget.isEditable()) {
            Intent imageActivity = new Intent(getActivity(), ImageActivity.class);
            imageActivity.putExtra("image_url", imageUrl);
            startActivity(imageActivity);
        } else {
            DataManager.putIntegerValueWithKey("attribute_id", dynamicImageWidget.getDynamicField().getAttributeId());
            DataManager.putIntegerValueWithKey("image_custom_id", dynamicImageWidget.getCustomId());
            Intent intent = new Intent(getContext(), ChooseProfilePhotoActivity.class);
            getActivity().startActivityForResult(intent, 1232);
        }
    }

    /**
     * Deleting changes the manager's widget list, so the container is rebuilt afterwards.
     */
    @Override
    public void onDeleteClicked(DynamicImageWidget dynamicImageWidget) {
        dynamicFieldManager.deleteImage(dynamicImageWidget);
        populateDynamicWidgets();
    }

    /**
     * Adding a widget changes the manager's list, so the container is refilled to show the new
     * one.
     */
    @Override
    public void onAddClicked(DynamicImageWidget dynamicImageWidget) {
        dynamicFieldManager.createDynamicImageWidget(dynamicImageWidget);
        populateDynamicWidgets();
    }
}
