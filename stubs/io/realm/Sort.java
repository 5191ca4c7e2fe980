// Stand-in for Realm 4.x (not served for this JVM): the order of a sorted result.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
