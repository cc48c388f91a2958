/*
 * Holds a list of choices, of which only those marked selected count. Display joins the names of
 * the selected choices, or shows a count for the worker pick list. The JSON sends the ids of the
 * selected choices as an array of objects under "value_multi_list".
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.ListChoice;
import com.velvotia.serveturelibrary.util.LanguageManager;

import java.util.ArrayList;

public class MultiListResolvedAttribute extends ResolvedAttribute<ArrayList<ListChoice>> {

    public MultiListResolvedAttribute(Attribute attribute, ArrayList<ListChoice> resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        StringBuilder result = new StringBuilder();
        // The worker pick list only shows how many workers are selected
        if (attribute.getAttributeId() == -7) {
            // The count is the size of the whole list, so unselected choices are counted too.
            result.append(resolvedData.size()).append(" ").append(LanguageManager.getInstance().getString(R.string.requester_pick_list_workers_selected));
            return new String[]{result.toString()};
        }

        if (resolvedData.size() > 0) {
            for (ListChoice listChoice : resolvedData) {
                if (listChoice.isSelected()) {
                    result.append(listChoice.getName());
                    result.append(", ");
                }
            }
        }

        // An empty builder means no choice was selected, so the placeholder "choose" is shown.
        if (result.length() > 1) {
            result.delete(result.length() - 2, result.length() - 1);
        } else {
            result.append("choose");
        }
        return new String[]{result.toString()};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject json = super.getAttributeJsonValue();

        JsonArray jsonChoices = new JsonArray();
        // Choices are sent by id only, in list order. An empty selection still sends the key, with
        // an empty array.
        for (ListChoice listChoice : resolvedData) {
            if (listChoice.isSelected()) {
                JsonObject jsonChoice = new JsonObject();
                jsonChoice.addProperty("choice_id", listChoice.getId());
                jsonChoices.add(jsonChoice);
            }
        }

        json.add("value_multi_list", jsonChoices);

        return json;
    }
}
