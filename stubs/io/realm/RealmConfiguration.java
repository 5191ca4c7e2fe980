// Stand-in for Realm 4.x (not served for this JVM): the configuration the app opens its Realm with.
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        /**
         * The in-memory store has no schema versions, so it never needs a migration and there is
         * nothing to delete; the call is accepted as it is.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
