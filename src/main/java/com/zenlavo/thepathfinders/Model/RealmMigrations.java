package com.zenlavo.thepathfinders.Model;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class RealmMigrations implements RealmMigration {
    @Override
    public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
        // The app keeps no Realm model classes: no schema changes are applied, the database just moves to newVersion.
    }
}
