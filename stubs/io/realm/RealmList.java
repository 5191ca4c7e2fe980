// Stand-in for Realm 4.x (not served for this JVM): a list field of a model, of models or of plain values (String, Double).
package io.realm;

import java.util.ArrayList;

/**
 * A plain ArrayList, so Gson and Java serialization fill and keep it like any list. The store
 * copies it, item by item, when the owning object is written.
 */
public class RealmList<E> extends ArrayList<E> {

    /**
     * The first element; an empty list throws IndexOutOfBoundsException.
     */
    public E first() {
        return get(0);
    }
}
