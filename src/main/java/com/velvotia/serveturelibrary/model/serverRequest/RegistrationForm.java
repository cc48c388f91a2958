/*
 * Gathers registration data: username, password, a user type fixed at 4, the selected marketplace
 * id and a JSON array of profile attribute values that addProfileInfoElement keeps to one entry
 * per attribute id.
 */
package com.velvotia.serveturelibrary.model.serverRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.util.Config;

public class RegistrationForm {
    String password;
    String username;
    int userType;
    int marketPlaceId;
    JsonArray profileInfo;

    public RegistrationForm(){
        userType = 4;
        // Falls back to marketplace 1 when Config has no selected marketplace.
        marketPlaceId = Config.getInstance().getSelectedMarketplace() != null ? Config.getInstance().getSelectedMarketplace().getID() : 1;
        profileInfo = new JsonArray();
    }

    public void setUsername(String username){
        this.username = username;
    }

    public void setPassword(String password){
        this.password = password;
    }

    /**
     * Adds a JsonObject to the attribute value list for a provider
     * @param newElement: JsonObject to be added
     */
    public void addProfileInfoElement(JsonElement newElement){
        // Walks the stored entries looking for one to replace, and appends the new element if none
        // was replaced. An element carrying "value_image", a non-object element, or any element
        // added to an empty array is always appended. Otherwise the first stored entry with the
        // same attrib_id is overwritten in place: adding {attrib_id: 7} when index 2 holds
        // attrib_id 7 replaces index 2 and leaves the size unchanged.
        boolean existingValueReplaced = false;
        for(int i = 0; i < profileInfo.size(); i++){
            JsonObject existingValue = profileInfo.get(i).getAsJsonObject();
            if(newElement.isJsonObject()) {
                JsonObject newElementObject = newElement.getAsJsonObject();
                if(newElementObject.has("value_image")) {
                    newElementObject.get("value_image");
                    break;
                } else {
                    // A non-image object must carry attrib_id, because getAsInt is called on it
                    // directly.
                    int newElementAttribId = newElement.getAsJsonObject().get("attrib_id").getAsInt();
                    if (existingValue.has("attrib_id") && existingValue.get("attrib_id").getAsInt() == newElementAttribId) {
                        profileInfo.set(i, newElement);
                        existingValueReplaced = true;
                        break;
                    }
                }
            }
        }
        if(!existingValueReplaced){
            profileInfo.add(newElement);
        }
    }

    public String getUsername(){
        return username;
    }

    public String getPassword(){
        return password;
    }

}
