// Stand-in for Realm Java's io.realm.RealmObject: base of stored model classes.
package io.realm;

public abstract class RealmObject {

    /**
     * The Realm that stores this object, or null for an object that was never stored. Transient so
     * Gson and the stored-field copy leave it out.
     */
    transient Realm realm;

    /**
     * Removes this stored object from its Realm.
     */
    public final void deleteFromRealm() {
        realm.remove(this);
        realm = null;
    }
}
