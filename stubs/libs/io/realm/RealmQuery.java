// Stand-in for Realm Java's io.realm.RealmQuery: filters and sorts the stored objects of one class,
// reading their fields by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> equalFields = new ArrayList<>();
    private final List<Object> equalValues = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        equalFields.add(Realm.field(clazz, fieldName));
        equalValues.add(value);
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = Realm.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : realm.objects(clazz)) {
            boolean matches = true;
            for (int i = 0; i < equalFields.size() && matches; i++) {
                Object value = Realm.read(equalFields.get(i), object);
                matches = value == null ? equalValues.get(i) == null : value.equals(equalValues.get(i));
            }
            if (matches) {
                found.add(object);
            }
        }
        if (sortField != null) {
            // Nulls come first in ascending order
            Collections.sort(found, (o1, o2) -> {
                @SuppressWarnings("unchecked")
                Comparable<Object> v1 = (Comparable<Object>) Realm.read(sortField, o1);
                Object v2 = Realm.read(sortField, o2);
                int result;
                if (v1 == null) {
                    result = v2 == null ? 0 : -1;
                } else if (v2 == null) {
                    result = 1;
                } else {
                    result = v1.compareTo(v2);
                }
                return sortOrder == Sort.DESCENDING ? -result : result;
            });
        }
        return new RealmResults<>(realm, found);
    }
}
