package com.zenlavo.thepathfinders;

import android.app.Application;

import com.zenlavo.thepathfinders.Model.RealmMigrations;

import io.realm.c_2;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.j;
import io.realm.m;
import io.realm.q;

public class VelocityApplication extends Application {
    m realmConfiguration = null;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            j.D0(this);
            m.a builder = new m.a();
            builder.d("default.realm");
            builder.e(9L);
            builder.c(new RealmMigrations());
            realmConfiguration = builder.a();
            j.H0(realmConfiguration);


            j.B0(realmConfiguration);
        }
       catch (RealmMigrationNeededException ex) {
            try {
                j.e0(realmConfiguration);
                j.B0(realmConfiguration);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onTerminate() {
        j.z0().close();
        super.onTerminate();
    }

    public static j getRealmInstanse() {
        m.a builder = new m.a();
        builder.c(new q() {
            @Override
            public void migrate(c_2 dynamicRealm, long oldVersion, long newVersion) {
                // No schema changes are applied here.
            }
        });

        // return the instance
        return j.B0(builder.a());
    }
}
