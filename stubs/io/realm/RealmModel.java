// Stand-in for Realm 4.x (not served for this JVM): the marker interface of storable models.
package io.realm;

public interface RealmModel {
}
