// Stand-in for Realm 4.x (not served for this JVM): a small in-memory object store with the members the app calls.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every instance reads and writes one process-wide store that holds a list of objects per model
 * class. Writing copies the object graph, and each linked model (list items included) is stored
 * under its own class too, so a query on MenuItem finds the items of a stored CategoryDetails.
 * The models declare no primary key, so insertOrUpdate always adds. Queries return the stored
 * copies.
 */
public class Realm {

    private static Map<Class<?>, List<Object>> store;

    private boolean inTransaction;

    private boolean closed;

    private Realm() {
    }

    /**
     * Starts an empty store. Data kept in memory does not outlive the process.
     */
    public static synchronized void init(Context context) {
        store = new HashMap<>();
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        if (store == null) {
            throw new IllegalStateException("Call Realm.init(Context) before opening a Realm");
        }
        return new Realm();
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("This Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be inserted into Realm");
        }
        synchronized (Realm.class) {
            copy(object, new IdentityHashMap<Object, Object>());
        }
    }

    /**
     * Removes every object of the class. Objects of other classes that link to them keep their
     * Java references.
     */
    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        synchronized (Realm.class) {
            store.remove(clazz);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (Realm.class) {
            store.clear();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /**
     * Closes this instance only; the store and the other instances stay.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    static synchronized void remove(Object object) {
        List<Object> table = store.get(object.getClass());
        if (table != null) {
            table.removeIf(stored -> stored == object);
        }
    }

    /**
     * A snapshot of the stored objects of one class, in insertion order.
     */
    @SuppressWarnings("unchecked")
    static synchronized <E> List<E> objects(Class<E> clazz) {
        List<Object> table = store.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    /**
     * Copies one model through its no-argument constructor and its instance fields. An object
     * reached twice in the graph is copied and stored once.
     */
    private static Object copy(Object source, Map<Object, Object> copies) {
        Object copy = copies.get(source);
        if (copy != null) {
            return copy;
        }
        Class<?> type = source.getClass();
        try {
            copy = type.getDeclaredConstructor().newInstance();
            copies.put(source, copy);
            List<Object> table = store.get(type);
            if (table == null) {
                table = new ArrayList<>();
                store.put(type, table);
            }
            table.add(copy);
            for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, copyValue(field.get(source), copies));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot store " + type.getName(), e);
        }
        return copy;
    }

    private static Object copyValue(Object value, Map<Object, Object> copies) {
        if (value instanceof RealmModel) {
            return copy(value, copies);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                list.add(copyValue(item, copies));
            }
            return list;
        }
        return value;
    }
}
