/*
 * Stand-in for Realm's RealmMigrationNeededException: see io.realm.Realm.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String message) {
        super(message);
    }
}
