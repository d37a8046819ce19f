/*
 * At startup, initialises Realm and sets the default configuration: file default.realm, schema
 * version 9, with migrations from RealmMigrations. It then opens that Realm once, so any schema
 * mismatch appears immediately. If Realm reports that a migration is needed, it deletes the file
 * and opens it again empty, losing the stored data. getRealmInstanse opens a Realm from a separate
 * builder whose migration changes nothing.
 */
package com.zenlavo.thepathfinders;

import android.app.Application;

import com.zenlavo.thepathfinders.Model.RealmMigrations;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.exceptions.RealmMigrationNeededException;

public class VelocityApplication extends Application {
    RealmConfiguration realmConfiguration = null;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Realm.init(this);
            RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            builder.name("default.realm");
            // Raising this number makes Realm run RealmMigrations on files written under lower
            // versions.
            builder.schemaVersion(9L);
            builder.migration(new RealmMigrations());
            realmConfiguration = builder.build();
            Realm.setDefaultConfiguration(realmConfiguration);


            Realm.getInstance(realmConfiguration);
        }
       catch (RealmMigrationNeededException ex) {
            try {
                // Deleting the file removes every stored object, and the following getInstance
                // creates an empty Realm under the same configuration.
                Realm.deleteRealm(realmConfiguration);
                Realm.getInstance(realmConfiguration);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices.
        Realm.getDefaultInstance().close();
        super.onTerminate();
    }

    /**
     * The builder gets no name or schema version, so it uses Realm's builder defaults rather than
     * the schema version 9 configuration set in onCreate.
     */
    public static Realm getRealmInstanse() {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.migration(new RealmMigration() {
            @Override
            public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
                // No schema changes are applied here.
            }
        });

        // return the instance
        return Realm.getInstance(builder.build());
    }
}
