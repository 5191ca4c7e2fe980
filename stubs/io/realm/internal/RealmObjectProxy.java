// Stand-in for Realm 4.x (not served for this JVM): the interface of generated managed proxies; this store makes none.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
