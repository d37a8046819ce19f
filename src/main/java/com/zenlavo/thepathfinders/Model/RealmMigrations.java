package com.zenlavo.thepathfinders.Model;

import io.realm.c_2;
import io.realm.q;

public class RealmMigrations implements q {
    @Override
    public void migrate(c_2 dynamicRealm, long oldVersion, long newVersion) {
        // The app keeps no Realm model classes: no schema changes are applied, the database just moves to newVersion.
    }
}
