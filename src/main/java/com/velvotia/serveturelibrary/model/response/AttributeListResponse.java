/*
 * Gson response model that carries the list of attributes read from the "attrib_list" JSON key, in
 * addition to what BaseResponse holds.
 */
package com.velvotia.serveturelibrary.model.response;

import com.google.gson.annotations.SerializedName;
import com.velvotia.serveturelibrary.model.Attribute;

import java.util.List;

public class AttributeListResponse extends BaseResponse {

    @SerializedName("attrib_list")
    List<Attribute> attributeList;

    public List<Attribute> getAttributeList() {
        return attributeList;
    }
}
