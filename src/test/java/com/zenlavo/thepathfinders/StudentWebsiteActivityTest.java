/*
 * Runs StudentWebsiteActivity under Robolectric as a signed-in user whose device registration sits
 * in the backend rule's server. It checks that the web view loads the portal with the user's
 * credentials in the query string and that Back asks to log out. Yes must then drop the
 * registration and finish the activity, while No keeps both.
 */
package com.zenlavo.thepathfinders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StudentWebsiteActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();
    private StudentWebsiteActivity website;

    @Before
    public void openWebsiteSignedIn() {
        // Seeded before the activity is built so that a logout has a registration to remove; an
        // empty object is enough because the tests look only at the key.
        backend.server.registrations.put("asha", new JsonObject());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StudentWebsiteActivity.class)
                .putExtra("UserName", "asha").putExtra("Password", "asha@123");
        website = Robolectric.buildActivity(StudentWebsiteActivity.class, intent).setup().get();
    }

    private void answerLogout(int button) {
        website.onBackPressed();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to logout  the Application?", shadowOf(logout).getMessage().toString());
        logout.getButton(button).performClick();
        // Runs what the click posted to the main looper, so its effects are visible before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsThePortalWithTheUsersNameAndPassword() {
        String url = shadowOf((WebView) website.findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is passed as the message so that it shows on failure; only the suffix is pinned,
        // not the host or path.
        assertTrue(url, url.endsWith("?type=student&username=asha&password=asha@123"));
    }

    @Test
    public void backThenYesLogsOutAndCloses() {
        answerLogout(DialogInterface.BUTTON_POSITIVE);

        assertNull(backend.server.registrations.get("asha"));
        assertTrue(website.isFinishing());
    }

    @Test
    public void backThenNoStays() {
        answerLogout(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(backend.server.registrations.isEmpty());
        assertFalse(website.isFinishing());
    }
}
