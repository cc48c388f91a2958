/*
 * Builds a request body from resolved attributes. The constructor routes the attribute with id -1
 * into type and turns every other attribute into a JSON object. Each object holds attrib_id and
 * one property named after the attribute type. Gson then writes the fields as attrib_list and
 * type.
 */
package com.velvotia.serveturelibrary.model;

import android.location.Address;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;

import java.util.ArrayList;
import java.util.List;

public class ServiceRequest {


    @SerializedName("attrib_list")
    List<JsonObject> attributeList = new ArrayList<>();


    int type;

    public ServiceRequest(List<ResolvedAttribute> requestAttributes) {
        for (ResolvedAttribute attribute : requestAttributes) {
            // An attribute id of -1 carries the request type instead of an attribute value
            if (attribute.getAttribute().getAttributeId() == -1) {
                // The resolved data must be an Integer here, or the cast throws
                // ClassCastException.
                type = (int) attribute.getResolvedData();
            } else {
                attributeList.add(createServiceAttribute(attribute));
            }
        }
    }

    /**
     * Each cast below must match the runtime type of the resolved data. A type not listed produces
     * an object holding only attrib_id.
     */
    private static JsonObject createServiceAttribute(ResolvedAttribute attribute) {
        Gson gson = new Gson();
        JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("attrib_id", attribute.getAttribute().getAttributeId());

        switch (attribute.getAttribute().getType()){
            case "single_list":
                // toJsonTree serializes the list value by reflection with default Gson settings.
                serviceJson.add("value_single_list", gson.toJsonTree(attribute.getResolvedData()));
                break;
            case "multi_list":
                serviceJson.add("value_multi_list",  gson.toJsonTree(attribute.getResolvedData()));
                break;
            case "flag":
                serviceJson.addProperty("value_flag", (boolean) attribute.getResolvedData());
                break;
            case "text":
                serviceJson.addProperty("value_text", (String) attribute.getResolvedData());
                break;
            case "count":
                serviceJson.addProperty("value_count", (int)attribute.getResolvedData());
                break;
            case "decimal":
                serviceJson.addProperty("value_decimal", (double) attribute.getResolvedData());
                break;
            case "location":
                // An Address is sent as a nested object; any other value is cast to
                // StratusLocation and sent as its id.
                if(attribute.getResolvedData() instanceof Address) {
                    serviceJson.add("value_location", createAddressLocationValue(attribute));
                }
                else {
                    serviceJson.addProperty("value_location", ((StratusLocation)attribute.getResolvedData()).getLocationId());
                }
                break;
            case "place":
                serviceJson.addProperty("value_place", ((MeetingPlace)attribute.getResolvedData()).getPlaceId());
        }

        return serviceJson;
    }

    private static JsonElement createAddressLocationValue(ResolvedAttribute attribute) {
        Address address = (Address) attribute.getResolvedData();
        JsonObject serviceJson = new JsonObject();
        serviceJson.addProperty("latitude", address.getLatitude());
        serviceJson.addProperty("longitude", address.getLongitude());

        if(address.getMaxAddressLineIndex() >= 0)
            serviceJson.addProperty("address_line_1", address.getFeatureName() + " " + address.getThoroughfare());

        if(address.getMaxAddressLineIndex() >= 1)
            serviceJson.addProperty("address_line_2", address.getAddressLine(1));

        serviceJson.addProperty("city", address.getLocality());
        serviceJson.addProperty("state", address.getAdminArea());
        serviceJson.addProperty("zip_code", address.getPostalCode());

        serviceJson.addProperty("country", address.getCountryName());

        return serviceJson;
    }

}
