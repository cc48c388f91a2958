package com.velvotia.serveturelibrary.model.response;

import com.velvotia.serveturelibrary.model.Attribute;

import java.util.List;

/**
 * Answer of getInitialAttributes: the marketplace's attributes.
 */
public class InitialAttributesResponse extends BaseResponse {

    private List<Attribute> attrib_list;

    public List<Attribute> getAttrib_list() {
        return attrib_list;
    }
}
