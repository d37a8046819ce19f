/*
 * Stand-in for the Realm database: Realm's native library can't load on the JVM. A database here
 * is a file in the app's files dir that holds its schema version; opening it runs the configured
 * migration up to the configured version.
 */
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Realm {
    private static File directory;
    private static RealmConfiguration defaultConfiguration;

    /** Keeps the app's files dir. */
    public static void init(Context context) {
        directory = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /** Creates the database, or migrates it from its stored schema version. */
    public static Realm getInstance(RealmConfiguration configuration) {
        File file = new File(directory, configuration.name);
        try {
            if (file.exists()) {
                long stored = Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
                if (stored >= configuration.schemaVersion) {
                    return new Realm();
                }
                if (configuration.migration == null) {
                    throw new RealmMigrationNeededException("Migration is required from version " + stored + " to " + configuration.schemaVersion);
                }
                configuration.migration.migrate(new DynamicRealm(), stored, configuration.schemaVersion);
            }
            Files.write(file.toPath(), String.valueOf(configuration.schemaVersion).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Could not open " + file, e);
        }
        return new Realm();
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return new File(directory, configuration.name).delete();
    }

    /** The file is only held open while it is read or written, so nothing is left to release. */
    public void close() {
    }
}
