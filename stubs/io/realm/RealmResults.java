// Stand-in for Realm 4.x (not served for this JVM): the read-only result list of a query.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An unmodifiable list of the stored objects that matched. Sorting gives a new result.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final List<E> items;

    /**
     * This stub keeps a fixed snapshot list, unlike Realm, whose results are live and follow later
     * changes to the stored data.
     */
    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /**
     * A stable sort by each field in turn; nulls come first in ascending order.
     */
    private RealmResults<E> sort(String[] fieldNames, final Sort[] sortOrders) {
        if (items.isEmpty()) {
            return this;
        }
        final Field[] fields = new Field[fieldNames.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = RealmQuery.field(items.get(0).getClass(), fieldNames[i]);
            Class<?> type = fields[i].getType();
            if (!type.isPrimitive() && !Comparable.class.isAssignableFrom(type)) {
                throw new IllegalArgumentException("Field '" + fieldNames[i] + "' cannot be sorted on");
            }
        }
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                for (int i = 0; i < fields.length; i++) {
                    Comparable<Object> x = (Comparable<Object>) RealmQuery.read(fields[i], a);
                    Object y = RealmQuery.read(fields[i], b);
                    int result = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    if (result != 0) {
                        return sortOrders[i] == Sort.DESCENDING ? -result : result;
                    }
                }
                return 0;
            }
        });
        return new RealmResults<>(sorted);
    }
}
