/*
 * Checks that application start leaves the default.realm file holding schema version 9, and that a
 * file rewritten to 7 is brought back to 9 by running onCreate again.
 */
package com.zenlavo.thepathfinders;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VelocityApplicationTest {

    @Test
    public void startOpensTheDatabaseAtSchemaNineMigratingAnOlderOne() throws Exception {
        VelocityApplication app = (VelocityApplication) RuntimeEnvironment.getApplication();
        File database = new File(app.getFilesDir(), "default.realm");
        assertEquals("9", new String(Files.readAllBytes(database.toPath())));

        // Writing 7 makes the stored version older than the configured one, so onCreate must
        // migrate rather than just open.
        Files.write(database.toPath(), "7".getBytes());
        app.onCreate();
        assertEquals("9", new String(Files.readAllBytes(database.toPath())));
        VelocityApplication.getRealmInstanse().close();
        app.onTerminate();
    }
}
