/*
 * Stand-in for the Realm database (the app calls it under the name io.realm.j): Realm's native
 * library can't load on the JVM. A database here is a file in the app's files dir that holds its
 * schema version; opening it runs the configured migration up to the configured version.
 */
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class j {
    private static File directory;
    private static m defaultConfiguration;

    /** Realm.init: keeps the app's files dir. */
    public static void D0(Context context) {
        directory = context.getFilesDir();
    }

    /** Realm.setDefaultConfiguration. */
    public static void H0(m configuration) {
        defaultConfiguration = configuration;
    }

    /** Realm.getDefaultInstance. */
    public static j z0() {
        return B0(defaultConfiguration);
    }

    /** Realm.getInstance: creates the database, or migrates it from its stored schema version. */
    public static j B0(m configuration) {
        File file = new File(directory, configuration.name);
        try {
            if (file.exists()) {
                long stored = Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
                if (stored >= configuration.schemaVersion) {
                    return new j();
                }
                if (configuration.migration == null) {
                    throw new RealmMigrationNeededException("Migration is required from version " + stored + " to " + configuration.schemaVersion);
                }
                configuration.migration.migrate(new c_2(), stored, configuration.schemaVersion);
            }
            Files.write(file.toPath(), String.valueOf(configuration.schemaVersion).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not open " + file, e);
        }
        return new j();
    }

    /** Realm.deleteRealm. */
    public static boolean e0(m configuration) {
        return new File(directory, configuration.name).delete();
    }

    /** Realm.close: the file is only held open while it is read or written, so nothing is left to release. */
    public void close() {
    }
}
