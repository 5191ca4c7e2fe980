// Stand-in for Realm 4.x (not served for this JVM): the base class of the app's stored models.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this one stored object, as returned by a query. Other objects of its class stay.
     */
    public static <E extends RealmModel> void deleteFromRealm(E object) {
        Realm.remove(object);
    }
}
