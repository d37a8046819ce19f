/*
 * Stand-in for Realm's RealmMigration (io.realm.q): see j.
 */
package io.realm;

public interface q {
    void migrate(c_2 dynamicRealm, long oldVersion, long newVersion);
}
