// Stand-in for Realm 4.x (not served for this JVM): a query over the stored objects of one model class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Conditions name model fields, as in Realm. They are kept as OR-ed groups of AND-ed conditions:
 * or() starts a new group, so a.b.or().c means (a AND b) OR c. The query runs when a result is
 * asked for.
 */
public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        final Field field = field(clazz, fieldName);
        if (field.getType() != String.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a String field");
        }
        groups.get(groups.size() - 1).add(new Condition() {
            @Override
            public boolean matches(Object object) {
                String text = (String) read(field, object);
                if (text == null || value == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return text.toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return text.contains(value);
            }
        });
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    /**
     * The matches, keeping the first object for each value of the field.
     */
    public RealmResults<E> distinct(String fieldName) {
        Field field = field(clazz, fieldName);
        Set<Object> seen = new HashSet<>();
        List<E> result = new ArrayList<>();
        for (E object : run()) {
            if (seen.add(read(field, object))) {
                result.add(object);
            }
        }
        return new RealmResults<>(result);
    }

    public E findFirst() {
        List<E> result = run();
        return result.isEmpty() ? null : result.get(0);
    }

    private List<E> run() {
        List<E> result = new ArrayList<>();
        for (E object : Realm.objects(clazz)) {
            if (matches(object)) {
                result.add(object);
            }
        }
        return result;
    }

    /**
     * An object matches when all conditions of one group hold. Empty groups are skipped; with no
     * conditions at all every object matches.
     */
    private boolean matches(Object object) {
        boolean anyCondition = false;
        for (List<Condition> group : groups) {
            if (group.isEmpty()) {
                continue;
            }
            anyCondition = true;
            boolean all = true;
            for (Condition condition : group) {
                if (!condition.matches(object)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return !anyCondition;
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
