/*
 * Detects which dynamic profile fields the user edited. It takes a JSON snapshot of every field
 * once, then compares a field's current resolved JSON with the snapshot that has the same
 * "attrib_id". saveInitialFields has to run before fieldChanged, because the lookup searches only
 * that snapshot list. The comparison depends on which value_* property the snapshot carries: text,
 * count, single choice, multi choice, image or decimal. Images have their own rules for the
 * initial value and the delete flag.
 */
package com.velvotia.serveturelibrary.provider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;

import java.util.ArrayList;
import java.util.List;

public class EditProfileDynamicFieldController {

    /**
     * Snapshots build up across calls to saveInitialFields and nothing here clears them, so a
     * second call adds a second set. Lookups return the first entry whose attribute id matches.
     */
    private List<JsonObject> initialResolvedFields = new ArrayList<>();

    public void saveInitialFields(List<DynamicField> fields) {
        for (DynamicField field : fields) {
            // Image fields add getInitialValue() instead of getResolvedValue(), so their baseline
            // comes from a different source than the JSON that fieldChanged later compares against
            // it.
            if (field instanceof ImageDynamicField) {
                initialResolvedFields.add(((ImageDynamicField) field).getInitialValue());
            } else {
                initialResolvedFields.add(field.getResolvedValue());
            }
        }

    }

    /**
     * Searches linearly by the integer "attrib_id" and returns the first match, or null when that
     * id was never saved.
     */
    private JsonObject findInitialResolvedField(int attribId) {
        for (JsonObject resolved : initialResolvedFields) {
            if (resolved.get("attrib_id").getAsInt() == attribId) {
                return resolved;
            }
        }
        return null;
    }

    /**
     * Returns true when the field's current resolved JSON differs from its saved snapshot, as
     * judged by resolvedJsonsAreEqual.
     */
    public boolean fieldChanged(DynamicField field) {
        JsonObject initialJson = findInitialResolvedField(field.getAttributeId());
        JsonObject newJson = field.getResolvedValue();
        return !resolvedJsonsAreEqual(initialJson, newJson);
    }

    /**
     * The snapshot picks the branch: the first value_* key it has, in the order checked here, sets
     * the comparison, and the new JSON is read under that same key. A snapshot with none of these
     * keys counts as unequal, so the field is reported as changed.
     */
    private static boolean resolvedJsonsAreEqual(JsonObject initial, JsonObject newJson) {
        if (initial.has("value_text")) {
            return initial.get("value_text").getAsString().equals(newJson.get("value_text").getAsString());
        } else if (initial.has("value_count")) {
            return initial.get("value_count").getAsInt() == newJson.get("value_count").getAsInt();
        } else if (initial.has("value_single_list")) {
            return initial.get("value_single_list").getAsInt() == newJson.get("value_single_list").getAsInt();
        } else if (initial.has("value_multi_list")) {
            return checkMultiChoiceFieldsEqual(initial, newJson);
        } else if (initial.has("value_image")) {
            // A delete_flag on the new JSON means changed. A new JSON with no value_image means
            // untouched. Otherwise both image values must be non-null strings and equal, and a
            // JSON null on either side counts as changed.
            if (newJson.has("delete_flag")) {
                return false;
            } else if (!newJson.has("value_image")) {
                return true;
            } else {
                JsonElement initialImage = initial.get("value_image");
                JsonElement newImage = newJson.get("value_image");
                if (initialImage != null && !initialImage.isJsonNull() && newImage != null && !newImage.isJsonNull()) {
                    return initialImage.getAsString().equals(newImage.getAsString());
                } else {
                    return false;
                }
            }
        } else if (initial.has("value_decimal")) {
            // Decimals are compared with exact double equality and no tolerance.
            return initial.get("value_decimal").getAsDouble() == newJson.get("value_decimal").getAsDouble();
        }
        return false;
    }

    /**
     * Compares multi-choice values by choice_id, ignoring order: the sizes must match, and each
     * old id must appear somewhere in the new array. Example: old [3,5] and new [5,3] are equal.
     */
    private static boolean checkMultiChoiceFieldsEqual(JsonObject initialField, JsonObject newField) {
        // A multi-list present on only one side counts as a change.
        if (initialField.has("value_multi_list") && !newField.has("value_multi_list")) {
            return false;
        }
        if (!initialField.has("value_multi_list") && newField.has("value_multi_list")) {
            return false;
        }
        JsonArray oldJsonArray = initialField.getAsJsonArray("value_multi_list");
        JsonArray newJsonArray = newField.getAsJsonArray("value_multi_list");
        // A different size returns unequal before the nested search runs.
        if (oldJsonArray.size() != newJsonArray.size()) {
            return false;
        }
        for (int i = 0; i < oldJsonArray.size(); i++) {
            JsonObject jsonObject = oldJsonArray.get(i).getAsJsonObject();
            int oldChoiceId = jsonObject.get("choice_id").getAsInt();
            boolean matchFound = false;
            for (int j = 0; j < newJsonArray.size(); j++) {
                JsonObject newJsonObject = newJsonArray.get(j).getAsJsonObject();
                int newChoiceId = newJsonObject.get("choice_id").getAsInt();
                if (oldChoiceId == newChoiceId) {
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) {
                return false;
            }
        }
        return true;
    }
}
