// Stand-in for Realm 4.x (not served for this JVM): the base class of the app's stored models.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
