/*
 * Serializes a multi-choice list answer, writing only the ids of the choices marked selected into
 * a value_multi_list array on the base JSON object.
 */
package com.velvotia.serveturelibrary.model.serverRequest.resolvedValues;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.ListChoice;

import java.util.List;

public class ResolvedMultiList extends ResolvedRegistrationItem {
    private List<ListChoice> listChoices;

    public ResolvedMultiList() {}

    public ResolvedMultiList(List<ListChoice> listChoices, int attributeId, String name) {
        super(attributeId, name);
        this.listChoices = listChoices;
    }

    @Override
    public JsonElement getAsJson() {
        JsonObject object = getBaseJsonObject();
        JsonArray array = new JsonArray();
        // listChoices must be set before this runs. For ids 3 (selected), 5 (not) and 7 (selected)
        // the array becomes [{choice_id:3},{choice_id:7}]; with nothing selected the array is
        // empty but still present.
        for (ListChoice listChoice : listChoices) {
            if (listChoice.isSelected()) {
                JsonObject o = new JsonObject();
                o.addProperty("choice_id", listChoice.getId());
                array.add(o);
            }
        }
        object.add("value_multi_list", array);
        return object;
    }
}
