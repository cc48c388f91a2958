package com.velvotia.serveturelibrary.model;

/**
 * One entry of realm_list: which realm of attributes to fetch (e.g. 12 cancel reasons, 3 job post).
 */
public class RealmAttribute {

    private int realm;

    public int getRealm() {
        return realm;
    }

    public void setRealm(int realm) {
        this.realm = realm;
    }
}
