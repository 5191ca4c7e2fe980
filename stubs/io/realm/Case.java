// Stand-in for Realm 4.x (not served for this JVM): case sensitivity of string conditions.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
