/*
 * Stand-in for Realm's RealmConfiguration (io.realm.m) and its Builder (m.a): see j.
 */
package io.realm;

public class m {
    final String name;
    final long schemaVersion;
    final q migration;

    private m(a builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    public static class a {
        private String name = "default.realm";
        private long schemaVersion;
        private q migration;

        /** name() */
        public a d(String name) {
            this.name = name;
            return this;
        }

        /** schemaVersion() */
        public a e(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** migration() */
        public a c(q migration) {
            this.migration = migration;
            return this;
        }

        /** build() */
        public m a() {
            return new m(this);
        }
    }
}
