/*
 * Wraps an Android Address as a resolved attribute that shows its first address line and sends it
 * as a nested "value_location" object. The JSON starts from the base object with the attribute id
 * and name, then adds coordinates and address parts read from the Address getters.
 */
package com.velvotia.serveturelibrary.model.requester.resolvedAttributes;

import android.location.Address;

import com.google.gson.JsonObject;
import com.velvotia.serveturelibrary.model.Attribute;

public class AddressResolvedAttribute extends ResolvedAttribute<Address> {

    public AddressResolvedAttribute(Attribute attribute, Address resolvedData) {
        super(attribute, resolvedData);
    }

    @Override
    public String[] getResolvedDisplayValues() {
        // Only the first address line is shown, and any further lines are ignored for display.
        return new String[]{resolvedData.getAddressLine(0)};
    }

    @Override
    public JsonObject getAttributeJsonValue() {
        JsonObject json = getBaseJsonObject();
        JsonObject value = new JsonObject();

        Address addr = getResolvedData();
        // With no Address the result holds only the base fields and has no "value_location" key.
        if (addr != null ) {

            value.addProperty("latitude", addr.getLatitude());
            value.addProperty("longitude", addr.getLongitude());

            value.addProperty("name", addr.getAddressLine(0));
            // A missing feature name or thoroughfare is left out rather than sent as "null".
            String street = addr.getFeatureName() == null ? addr.getThoroughfare()
                    : addr.getThoroughfare() == null ? addr.getFeatureName()
                    : addr.getFeatureName() + " " + addr.getThoroughfare();
            value.addProperty("address_line_1", street);
            // getMaxAddressLineIndex gives -1 when there are no lines and 0 when there is one, so
            // the second line is read only when index 1 exists.
            if (addr.getMaxAddressLineIndex() >= 1) {
                value.addProperty("address_line_2", addr.getAddressLine(1));
            }
            value.addProperty("city", addr.getLocality());
            value.addProperty("state", addr.getAdminArea());
            value.addProperty("country", addr.getCountryName());
            value.addProperty("zip_code", addr.getPostalCode());

            json.add("value_location", value);
        }

        return json;
    }
}
