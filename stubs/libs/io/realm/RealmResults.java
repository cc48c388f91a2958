// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found, in query order.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * A snapshot taken when the query ran; deleting one of its objects from the Realm does not shift
 * the positions of the others.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public E first() {
        return objects.get(0);
    }

    /**
     * Removes every object of these results from the Realm; the results are empty afterwards.
     */
    public boolean deleteAllFromRealm() {
        boolean deleted = !objects.isEmpty();
        for (E object : objects) {
            realm.remove(object);
            object.realm = null;
        }
        objects.clear();
        return deleted;
    }
}
