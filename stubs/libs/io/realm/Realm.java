// Stand-in for Realm Java (io.realm.Realm): an in-memory object store shared by the whole process;
// nothing is written to disk, so stored objects last until the process ends.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    /**
     * One store per configuration; every instance opened with that configuration shares it.
     */
    private static final Map<RealmConfiguration, Map<Class<?>, List<RealmObject>>> stores = new HashMap<>();

    /**
     * Stored objects by class. Every read and write locks this map, and a transaction holds the
     * lock while it runs, so transactions from different threads run one at a time.
     */
    private final Map<Class<?>, List<RealmObject>> store;

    private Realm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Map<Class<?>, List<RealmObject>> store = stores.get(defaultConfiguration);
        if (store == null) {
            store = new HashMap<>();
            stores.put(defaultConfiguration, store);
        }
        return new Realm(store);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores a copy of the object. When a stored object of the same class has the same primary
     * key, that object takes the new field values instead. Returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<?> clazz = object.getClass();
        Field primaryKey = null;
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                primaryKey = field;
            }
        }
        if (primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        Object key = read(primaryKey, object);
        synchronized (store) {
            List<RealmObject> objects = store.get(clazz);
            if (objects == null) {
                objects = new ArrayList<>();
                store.put(clazz, objects);
            }
            E stored = null;
            for (RealmObject candidate : objects) {
                Object candidateKey = read(primaryKey, candidate);
                if (key == null ? candidateKey == null : key.equals(candidateKey)) {
                    @SuppressWarnings("unchecked")
                    E same = (E) candidate;
                    stored = same;
                }
            }
            if (stored == null) {
                try {
                    @SuppressWarnings("unchecked")
                    E created = (E) newInstance(clazz);
                    stored = created;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("A RealmObject needs a no-argument constructor: " + clazz, e);
                }
                stored.realm = this;
                objects.add(stored);
            }
            for (Field field : fields(clazz)) {
                try {
                    field.set(stored, field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return stored;
        }
    }

    /**
     * Nothing is held open by an in-memory store.
     */
    public void close() {
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> objects(Class<E> clazz) {
        synchronized (store) {
            List<RealmObject> objects = store.get(clazz);
            return objects == null ? new ArrayList<>() : new ArrayList<>((List<E>) objects);
        }
    }

    void remove(RealmObject object) {
        synchronized (store) {
            List<RealmObject> objects = store.get(object.getClass());
            if (objects != null) {
                Iterator<RealmObject> iterator = objects.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == object) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    private static Object newInstance(Class<?> clazz) throws ReflectiveOperationException {
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * The stored fields of a model class: every non-static, non-transient field declared by it and
     * its superclasses below RealmObject.
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(fieldName)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
