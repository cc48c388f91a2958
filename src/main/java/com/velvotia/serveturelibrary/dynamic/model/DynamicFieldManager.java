/*
 * Builds and maintains a flat list of view widgets for a list of form fields, choosing each widget
 * class from the field's type string, its name, the edit flag and a set of layout resource ids.
 * The constructors sort the fields by order, and widgets are built only when
 * setDynamicFieldFragment runs or regenerateDynamicWidgets is called. The build walks child fields
 * recursively, so each parent's children follow it in the widget list. The field list and the
 * widget list are shared state, and the image methods, updateField and the change listener keep
 * them in step. dynamicWidgets stays null until setDynamicFieldFragment has been called, so any
 * method that reads it must run after that call.
 */
package com.velvotia.serveturelibrary.dynamic.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.fragment.DynamicFieldFragment;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.CountDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DecimalDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.MultiListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.SingleListDynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.TextDynamicField;
import com.velvotia.serveturelibrary.dynamic.view.DynamicFieldChangeListener;
import com.velvotia.serveturelibrary.dynamic.view.DynamicImageWidget;
import com.velvotia.serveturelibrary.dynamic.view.DynamicTextWidget;
import com.velvotia.serveturelibrary.dynamic.view.DynamicWidgetView;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicCountEditWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicCountRatingWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicCountTimeWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicDecimalEditWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicEditableTextWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicMultiListWidget;
import com.velvotia.serveturelibrary.dynamic.view.editable.DynamicSingleListWidget;
import com.velvotia.serveturelibrary.util.DataManager;
import com.velvotia.serveturelibrary.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every widget this class creates is given this manager as its change listener, so edits in any
 * widget come back through dynamicFieldChanged.
 */
public class DynamicFieldManager implements DynamicFieldChangeListener {

    /**
     * Holds only the top-level fields, sorted by getOrder; child fields are reached through
     * getChildAttribs. The lookups below (updateField, dynamicFieldChanged, image matching) scan
     * only this list.
     */
    private List<DynamicField> dynamicFields;
    /**
     * Widgets in display order, with each field's children placed right after it; this list is
     * rebuilt from scratch on every top-level build.
     */
    private List<DynamicWidgetView> dynamicWidgets;

    /**
     * When true, editable widgets are built; when false, read-only text widgets are built and
     * empty text or place fields are hidden.
     */
    private boolean editFields = true;
    /**
     * These layout ids are handed to the widget constructors. The list widgets default to the same
     * basic text layout as plain text.
     */
    private int dynamicTextLayout = R.layout.dynamic_basic_text;
    private int dynamicEditableTextLayout = R.layout.dynamic_edit_text;
    private int dynamicDecimalLayout = R.layout.dynamic_edit_decimal;
    private int dynamicCountEditWidgetLayout = R.layout.dynamic_edit_count;
    private int dynamicCountRatingWidgetLayout = R.layout.dynamic_rating_view;
    private int dynamicCountTimeWidgetLayout = R.layout.dynamic_count_time_widget;
    private int dynamicMultiListWidgetLayout = R.layout.dynamic_basic_text;
    private int dynamicSingleListWidgetLayout = R.layout.dynamic_basic_text;
    private int dynamicImageWidgetLayout = R.layout.dynamic_basic_image;

    private DynamicFieldFragment dynamicFieldFragment;

    private Context context;

    /**
     * Uses the default editFields of true.
     */
    public DynamicFieldManager(Context context, List<DynamicField> dynamicFields) {
        this.context = context;
        this.dynamicFields = dynamicFields;
        sortDynamicFieldsByOrder();
    }

    /**
     * The caller's list object is sorted in place, so the caller sees the new order as well.
     */
    public DynamicFieldManager(Context context, List<DynamicField> dynamicFields, boolean editFields, boolean sortFieldsByWidgetType) {
        this.context = context;
        this.dynamicFields = dynamicFields;
        this.editFields = editFields;
        sortDynamicFieldsByOrder();
    }

    public DynamicFieldManager(Context context, List<DynamicField> dynamicFields, boolean editFields) {
        this(context, dynamicFields, editFields, true);
    }

    /**
     * The layouts are assigned after delegating, but widgets are not built until
     * setDynamicFieldFragment runs, so these ids are the ones the widgets will use.
     */
    public DynamicFieldManager(Context context, List<DynamicField> dynamicFields, boolean editFields, int dynamicTextLayout, int dynamicSingleListWidgetLayout, int dynamicMultiListWidgetLayout) {
        this(context, dynamicFields, editFields, true);
        this.dynamicTextLayout = dynamicTextLayout;
        this.dynamicSingleListWidgetLayout = dynamicSingleListWidgetLayout;
        this.dynamicMultiListWidgetLayout = dynamicMultiListWidgetLayout;
    }

    // Order the dynamic fields
    private void sortDynamicFieldsByOrder() {
        // Integer.compare cannot overflow the way subtraction could, and Collections.sort is
        // stable, so fields with equal order keep their input order. For example, orders 3, 1, 3
        // end up as 1, 3, 3 with the two 3s in their original sequence.
        Collections.sort(dynamicFields, (d1, d2) -> {
            return Integer.compare(d1.getOrder(), d2.getOrder());
        });
    }

    /**
     * The fragment is stored for later rebuilds and is also passed as the image click callback, so
     * it has to be set before any widgets exist.
     */
    public void setDynamicFieldFragment(DynamicFieldFragment dynamicFieldFragment) {
        this.dynamicFieldFragment = dynamicFieldFragment;
        createDynamicWidgets(dynamicFieldFragment, true, dynamicFields);
    }

    /**
     * This should be called whenever a widget value changes which will modify the structure of the fields
     */
    public void regenerateDynamicWidgets() {
        createDynamicWidgets(dynamicFieldFragment, true, dynamicFields);
    }

    /**
     * With top true the widget list is reset; recursive calls pass false so that child widgets are
     * appended to the same list. A field whose type matches no branch gets no widget, but its
     * children are still visited.
     */
    protected void createDynamicWidgets(DynamicImageWidget.ImageClickCallback callback, boolean top, List<DynamicField> dynamicFields) {
        if (top) {
            this.dynamicWidgets = new ArrayList<>();
        }

        for (DynamicField dynamicField : dynamicFields) {

            // A filtered field is skipped together with all of its children, because the recursion
            // at the end of this block is never reached for it.
            if ((fieldIsFiltered(dynamicField)) == false) {

                // helps to determine which fields are children
                dynamicField.setIsChild(!top);

                // Type strings are compared without regard to case, so "Multi_List" takes this
                // branch too.
                if (dynamicField.getType().equalsIgnoreCase("multi_list")) {
                    DynamicMultiListWidget widget = createMultiListWidget((MultiListDynamicField) dynamicField);
                    widget.setDynamicFieldFragment(dynamicFieldFragment);
                    widget.setDynamicFieldChangeListener(this);
                    dynamicWidgets.add(widget);
                } else if (dynamicField.getType().equalsIgnoreCase("single_list")) {
                    DynamicSingleListWidget widget = createSingleListWidget((SingleListDynamicField) dynamicField);
                    widget.setDynamicFieldFragment(dynamicFieldFragment);
                    widget.setDynamicFieldChangeListener(this);
                    dynamicWidgets.add(widget);
                } else if (dynamicField.getType().equalsIgnoreCase("text")) {
                    TextDynamicField textDynamicField = (TextDynamicField) dynamicField;
                    // In edit mode a text field always gets a widget, even when its text is empty.
                    if (editFields == true) {
                        DynamicWidgetView editableTextWidget = createTextWidget(textDynamicField);
                        editableTextWidget.setDynamicFieldFragment(dynamicFieldFragment);
                        editableTextWidget.setDynamicFieldChangeListener(this);
                        dynamicWidgets.add(editableTextWidget);
                    } else {
                        // In read-only mode a text field whose text is null, "" or "$0" produces
                        // no widget.
                        if (textDynamicField.getText() != null && !textDynamicField.getText().equals("") && !textDynamicField.getText().equals("$0")) {
                            DynamicWidgetView textWidget = createTextWidget(textDynamicField);
                            textWidget.setDynamicFieldFragment(dynamicFieldFragment);
                            textWidget.setDynamicFieldChangeListener(this);
                            dynamicWidgets.add(textWidget);
                        }
                    }
                } else if (dynamicField.getType().equalsIgnoreCase("count")) {
                    DynamicWidgetView countWidget = createCountWidget((CountDynamicField) dynamicField);
                    // createCountWidget returns null in edit mode when the widget type is
                    // unrecognised, and in that case no widget is added.
                    if (countWidget != null) {
                        countWidget.setDynamicFieldFragment(dynamicFieldFragment);
                        countWidget.setDynamicFieldChangeListener(this);
                        dynamicWidgets.add(countWidget);
                    }
                } else if (dynamicField.getType().equalsIgnoreCase("image")) {
                    // Only image widgets receive the click callback, which for the top call is the
                    // fragment.
                    DynamicWidgetView imageWidget = createImageWidget((ImageDynamicField) dynamicField, callback);
                    imageWidget.setDynamicFieldFragment(dynamicFieldFragment);
                    imageWidget.setDynamicFieldChangeListener(this);
                    dynamicWidgets.add(imageWidget);
                } else if (dynamicField.getType().equalsIgnoreCase("place")) {
                    // place with no value is not displayed
                    TextDynamicField textDynamicField = (TextDynamicField) dynamicField;
                    // Place fields use the same emptiness test as read-only text, whatever the
                    // edit flag, and are shown through createTextWidget, which still honours the
                    // edit flag.
                    if (textDynamicField.getText() != null && !textDynamicField.getText().equals("") && !textDynamicField.getText().equals("$0")) {

                        DynamicWidgetView textWidget = createTextWidget(textDynamicField);
                        textWidget.setDynamicFieldFragment(dynamicFieldFragment);
                        textWidget.setDynamicFieldChangeListener(this);
                        dynamicWidgets.add(textWidget);
                    }
                } else if (dynamicField.getType().equalsIgnoreCase("decimal")) {
                    DynamicWidgetView decimalWidget = createDecimalWidget((DecimalDynamicField) dynamicField);
                    decimalWidget.setDynamicFieldFragment(dynamicFieldFragment);
                    decimalWidget.setDynamicFieldChangeListener(this);
                    dynamicWidgets.add(decimalWidget);
                }

                // Children are built after their parent, so they sit directly below it in
                // dynamicWidgets and are marked as children by the setIsChild call above.
                if (dynamicField.hasChildAttribs()) {
                    createDynamicWidgets(callback, false, dynamicField.getChildAttribs());
                }
            }
        }
    }

    // returns true if the dynamic field should be filtered, and not shown
    private boolean fieldIsFiltered(DynamicField dynamicField) {
        // The hook is called once per field. When it returns null nothing is filtered; otherwise
        // names are matched without regard to case.
        String[] filteredDynamicFields = filterDynamicFields();
        if (filteredDynamicFields == null) {
            return false;
        }

        for (String filteredDynamicField : filteredDynamicFields) {
            if (filteredDynamicField.equalsIgnoreCase(dynamicField.getName())) {
                return true;
            }
        }

        return false;
    }

    // If we want to filter some dynamic fields
    public String[] filterDynamicFields() {
        return null;
    }

    /**
     * Returns null until the widgets have been built.
     */
    public List<DynamicWidgetView> getDynamicWidgets() {
        return dynamicWidgets;
    }

    /**
     * Override to customize which widgets should be used
     */
    protected DynamicMultiListWidget createMultiListWidget(MultiListDynamicField dynamicField) {
        return new DynamicMultiListWidget(context, dynamicField, editFields, dynamicMultiListWidgetLayout);
    }

    protected DynamicSingleListWidget createSingleListWidget(SingleListDynamicField dynamicField) {
        return new DynamicSingleListWidget(context, dynamicField, editFields, dynamicSingleListWidgetLayout);
    }

    /**
     * The editable branch does not pass the text string to the widget; the read-only branch passes
     * the field's current text for display.
     */
    protected DynamicWidgetView createTextWidget(TextDynamicField dynamicField) {
        if (editFields) {
            return new DynamicEditableTextWidget(context, dynamicField, true, dynamicEditableTextLayout);// text
        } else {
            return new DynamicTextWidget(context, dynamicField, false, dynamicField.getText(), dynamicTextLayout);
        }
    }

    protected DynamicWidgetView createDecimalWidget(DecimalDynamicField decimalDynamicField) {
        if (editFields) {
            return new DynamicDecimalEditWidget(context, decimalDynamicField, true, dynamicDecimalLayout);
        } else {
            // In read-only mode the decimal value is shown as plain text through String.valueOf.
            return new DynamicTextWidget(context, decimalDynamicField, false, String.valueOf(decimalDynamicField.getData()), dynamicTextLayout);
        }
    }

    protected DynamicWidgetView createCountWidget(CountDynamicField dynamicField) {
        // total_break and total_time are always shown as formatted duration text, even in edit
        // mode, so they can never be edited directly.
        if (dynamicField.getName().equals("total_break") || dynamicField.getName().equals("total_time")) {
            return new DynamicTextWidget(context, dynamicField, editFields, ViewUtil.getDurationValue(dynamicField.getCount()), dynamicTextLayout);
        } else if (dynamicField.getName().equals("service_total_time") && !editFields) {
            return new DynamicTextWidget(context, dynamicField, editFields, ViewUtil.getDurationValue(dynamicField.getCount()), dynamicTextLayout);
        }

        if (editFields == true) {
            // In edit mode the widget type decides the widget class. Any type not listed here
            // returns null, and createDynamicWidgets skips that field.
            if (dynamicField.getWidgetType() == 30 || dynamicField.getName().equals("service_total_time")) {
                return new DynamicCountTimeWidget(context, dynamicField, editFields, dynamicCountTimeWidgetLayout);
            } else if (dynamicField.getWidgetType() == 10) {// count
                return new DynamicCountEditWidget(context, dynamicField, editFields, dynamicCountEditWidgetLayout);
            } else if (dynamicField.getWidgetType() == 19) {// rating
                return new DynamicCountRatingWidget(context, dynamicField, editFields, dynamicCountRatingWidgetLayout);
            } else {
                return null;
            }
        } else {
            // A read-only count shows the raw count, not a formatted duration.
            return new DynamicTextWidget(context, dynamicField, editFields, String.valueOf(dynamicField.getCount()), dynamicTextLayout);
        }
    }

    private DynamicWidgetView createImageWidget(ImageDynamicField dynamicField, DynamicImageWidget.ImageClickCallback callback) {
        return new DynamicImageWidget(context, dynamicField, editFields, callback, dynamicImageWidgetLayout);
    }

    /**
     * For a successful image pick, the picked uri is stored on the field identified by the
     * attribute_id and image_custom_id values held in DataManager, so those values must be stored
     * before the pick is launched. Every result, the pick included, is then forwarded to each
     * widget that implements ActivityResultExpecting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, DynamicField.ShowChildrenCallback callback) {
        // 1232: image pick request
        if (requestCode == 1232 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            addUriToImageDynamicField(DataManager.integerValueWithKey("attribute_id"), DataManager.integerValueWithKey("image_custom_id"), imageUri);
        }

        for (DynamicWidgetView dynamicWidgetView : dynamicWidgets) {
            if (dynamicWidgetView instanceof ActivityResultExpecting) {
                ((ActivityResultExpecting) dynamicWidgetView).onActivityResult(requestCode, resultCode, data, callback);
            }
        }
    }

    /**
     * Set the picked uri on the dynamic field
     *
     * @param imageUri
     * @param customId
     * @param attribId
     */
    private void addUriToImageDynamicField(int attribId, int customId, Uri imageUri) {
        // Every top-level image field whose attribute id and custom id both match gets the uri,
        // and its widget is updated.
        for (int r = 0; r < dynamicFields.size(); r++) {
            if (dynamicFields.get(r) instanceof ImageDynamicField) {
                ImageDynamicField imageDynamicField = (ImageDynamicField) dynamicFields.get(r);
                if (imageDynamicField.getAttributeId() == attribId && imageDynamicField.getCustomId() == customId) {
                    imageDynamicField.setUri(imageUri);
                    // update the widget
                    updateImageWidgetDynamicField(attribId, customId, imageDynamicField);
                }
            }
        }
    }

    /**
     * Update dynamic field object inside the corresponding widget object
     *
     * @param attribId
     * @param customImageId
     * @param imageDynamicField
     */
    private void updateImageWidgetDynamicField(int attribId, int customImageId, ImageDynamicField imageDynamicField) {
        // A widget is matched by its field's attribute id plus the widget's own custom id, and the
        // matching widget gets the updated field object before it redraws.
        for (int r = 0; r < dynamicWidgets.size(); r++) {
            if (dynamicWidgets.get(r) instanceof DynamicImageWidget) {
                DynamicImageWidget dynamicImageWidget = (DynamicImageWidget) dynamicWidgets.get(r);

                // select the correct widget
                if (dynamicImageWidget.getDynamicField().getAttributeId() == attribId && dynamicImageWidget.getCustomId() == customImageId) {
                    // update the field
                    dynamicImageWidget.setDynamicField(imageDynamicField);
                    // show the image on screen
                    dynamicImageWidget.updateImage();
                }
            }
        }
    }

    /**
     * @return a list containing all of the fields on the form
     */
    public List<DynamicField> getDynamicFields() {
        return dynamicFields;
    }

    /**
     * The JSON must contain "name", because JsonObject.get returns null for a missing key and the
     * call would then throw. For a non-image field, the first field with that name is updated and
     * the method returns.
     */
    public void updateField(JsonObject field) {
        for (int i = 0; i < dynamicFields.size(); i++) {
            DynamicField dField = dynamicFields.get(i);
            if (field.get("name").getAsString().equals(dField.getName())) {
                if (!(dField instanceof ImageDynamicField)) {
                    dField.update(field);
                    return;
                } else {
                    // image , so check for record id and delete flag
                    if (field.has("record_id") && field.get("record_id").getAsInt() == dField.getRecordId()) {
                        // need to delete image
                        if (field.has("delete_flag") && field.get("delete_flag").getAsBoolean()) {
                            // The widget is removed first, using the field's ids, and then the
                            // field at index i is removed from the list.
                            deleteImageWidgetById(dField.getAttributeId(), dField.getRecordId());
                            dynamicFields.remove(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes widgets whose field has both the given attribute id and the given record id.
     */
    private void deleteImageWidgetById(int attribId, int recordId) {
        for (int i = 0; i < dynamicWidgets.size(); i++) {
            if (dynamicWidgets.get(i).getDynamicField().getAttributeId() == attribId && dynamicWidgets.get(i).getDynamicField().getRecordId() == recordId) {
                dynamicWidgets.remove(i);
            }
        }
    }

    /**
     * Delete image from fields list and widgets list
     *
     * @param dynamicImageWidget
     */
    public void deleteImage(DynamicImageWidget dynamicImageWidget) {
        // the widget is only removed if other image widgets remain in the list

        int imageWidgetsCount = 0;

        // counting image widgets
        for (int i = 0; i < dynamicWidgets.size(); i++) {
            // Image widgets are counted across all attributes, not only the one being deleted.
            // With two image widgets the count is 2, so the widget is removed; with one, the
            // widget stays and only its field's data is cleared.
            if (dynamicWidgets.get(i) instanceof DynamicImageWidget) {
                imageWidgetsCount++;
            }
        }

        // clear data related to the image
        clearImageDataByCustomId(dynamicImageWidget);

        if (imageWidgetsCount > 1) {
            dynamicWidgets.remove(dynamicImageWidget);
        }
    }

    // Clear image data related to specific image widget
    private void clearImageDataByCustomId(DynamicImageWidget dynamicImageWidget) {
        // Matches on attribute id and custom id. A field with an external URL stays in the list
        // with its delete flag set, while one without only has its uri cleared. Either way the
        // field itself is never removed here.
        for (int i = 0; i < dynamicFields.size(); i++) {
            if (dynamicFields.get(i) instanceof ImageDynamicField) {
                ImageDynamicField imageDynamicField = (ImageDynamicField) dynamicFields.get(i);
                if (imageDynamicField.getAttributeId() == dynamicImageWidget.getDynamicField().getAttributeId() &&
                        imageDynamicField.getCustomId() == dynamicImageWidget.getDynamicField().getCustomId()) {

                    if (imageDynamicField.getExternalURL() != null) {
                        // set delete flag
                        imageDynamicField.setDeleteFlag(true);
                    } else {
                        // just clear uri
                        imageDynamicField.setUri(null);
                    }
                }
            }
        }
    }

    /**
     * Create Image Widget with not unique content
     *
     * @param dynamicImageWidget
     */
    public void createDynamicImageWidget(DynamicImageWidget dynamicImageWidget) {
        // check if the max instances of the field has been reached
        // before allowing to create new widget
        int max_instance = dynamicImageWidget.getDynamicField().getMaxIntance();

        // Counts the existing image widgets that share this attribute id. With a max of 3 and 2
        // such widgets, 2 < 3 and a new one is added; with 3, nothing happens.
        int instancesCount = 0;

        for (DynamicWidgetView widgetView : dynamicWidgets) {
            if (widgetView instanceof DynamicImageWidget) {
                if (dynamicImageWidget.getDynamicField().getAttributeId() == widgetView.getDynamicField().getAttributeId()) {
                    instancesCount++;
                }
            }
        }

        if (instancesCount < max_instance) {
            // The new widget goes right after the first image widget with this attribute id, not
            // after the last. For example, widgets [A1, A2, B] become [A1, new, A2, B]. The new
            // field is appended at the end of dynamicFields.
            for (int r = 0; r < dynamicWidgets.size(); r++) {
                if (dynamicWidgets.get(r) instanceof DynamicImageWidget) {
                    DynamicImageWidget widget = (DynamicImageWidget) dynamicWidgets.get(r);
                    if (widget.getDynamicField().getAttributeId() == dynamicImageWidget.getDynamicField().getAttributeId()) {

                        // Create new field
                        ImageDynamicField oldField = dynamicImageWidget.getDynamicField();
                        // The copy takes the attribute, display name and display flag from the
                        // widget's field, and its record id is the old one plus
                        // DataManager.getRandomInt().
                        ImageDynamicField imgDynamicField = new ImageDynamicField(null, oldField.getAttribute());
                        imgDynamicField.setDisplayName(oldField.getDisplayName());
                        imgDynamicField.setRecordId(oldField.getRecordId() + DataManager.getRandomInt());
                        imgDynamicField.setDisplay(oldField.isDisplay());

                        // add field to the list
                        dynamicFields.add(imgDynamicField);

                        // Create new widget
                        DynamicImageWidget w = new DynamicImageWidget(context, imgDynamicField, dynamicImageWidget.isEditable(), dynamicImageWidget.getCallback(), dynamicImageWidgetLayout);

                        dynamicWidgets.add(r + 1, w);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks top-level field names only, ignoring case.
     */
    private boolean hasDynamicField(String name) {
        for (DynamicField dynamicField : dynamicFields) {
            if (dynamicField.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dynamicFieldChanged(DynamicField dynamicField) {
        // Only a change to service_total_time triggers work here; other fields are ignored. The
        // fields named total_time and total_break are cast to CountDynamicField, so a field with
        // one of those names and another class would throw.
        if (dynamicField.getName().equalsIgnoreCase("service_total_time")) {
            CountDynamicField serviceTotalTime = (CountDynamicField) dynamicField;

            CountDynamicField totalTime = null;
            CountDynamicField totalBreak = null;

            for (DynamicField field : dynamicFields) {
                if (field.getName().equalsIgnoreCase("total_time")) {
                    totalTime = (CountDynamicField) field;
                }
                if (field.getName().equalsIgnoreCase("total_break")) {
                    totalBreak = (CountDynamicField) field;
                }
                // The scan stops once both fields are found; before that, a later field with the
                // same name replaces an earlier one.
                if ((totalTime != null) && (totalBreak != null)) {
                    break;
                }
            }

            if (totalBreak != null && totalTime != null) {
                // total_time becomes service time plus break. For example, 3600 plus 600 gives
                // 4200, and then only widgets whose field is named total_time are redrawn.
                totalTime.setCount(serviceTotalTime.getCount() + totalBreak.getCount());
                refreshWidgets(Collections.singletonList("total_time"));
            }
        }
    }

    /**
     * A null name list redraws every widget; otherwise only widgets whose field name appears in
     * the list exactly are redrawn.
     */
    private void refreshWidgets(List<String> dynamicFieldsNames) {
        for (DynamicWidgetView dynamicWidgetView : dynamicWidgets) {
            if (dynamicFieldsNames != null) {
                if (!dynamicFieldsNames.contains(dynamicWidgetView.getDynamicField().getName())) {
                    continue;
                }
            }
            dynamicWidgetView.refreshView();
        }
    }

    // Check if any of the required widget value in an error state
    public boolean hasDynamicFieldError() {
        // Every widget is visited without stopping early, so each one has its error state either
        // set or cleared. Only fields that have widgets are checked, so filtered or hidden fields
        // are never validated.
        boolean error = false;

        for (DynamicWidgetView view : dynamicWidgets) {
            // A required field that is not read-only and not filled is an error, and the range
            // check below is skipped for it.
            if (view.getDynamicField().isRequired() && view.getDynamicField().isReadOnly() == false && !view.getDynamicField().isFilled()) {
                view.setErrorState(true, null);
                error = true;
            } else {
                // min amount ---> max amount
                if (view.getDynamicField() instanceof DecimalDynamicField) {
                    DecimalDynamicField decimalDynamicField = (DecimalDynamicField) view.getDynamicField();
                    // The bounds are inclusive. With min 1 and max 10, a value of 10 passes while
                    // 11 or 0 sets the error.
                    if ((decimalDynamicField.getData() > decimalDynamicField.getMaxAmount()) || (decimalDynamicField.getData() < decimalDynamicField.getMinAmount())) {
                        view.setErrorState(true, null);
                        error = true;
                    } else {
                        view.setErrorState(false, null);
                    }
                } else {
                    view.setErrorState(false, null);
                }
            }
        }

        return error;
    }
}
