package com.velvotia.serveturelibrary.model;

import java.util.List;

/**
 * Body of getRealmAttributes: {realm_list:[{realm}]}.
 */
public class RealmAttributeList {

    private List<RealmAttribute> realm_list;

    public List<RealmAttribute> getRealm_list() {
        return realm_list;
    }

    public void setRealm_list(List<RealmAttribute> realm_list) {
        this.realm_list = realm_list;
    }
}
