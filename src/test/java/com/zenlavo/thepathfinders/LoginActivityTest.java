/*
 * Drives LoginActivity under Robolectric against a BackendServer that BackendRule starts fresh for
 * each test. Tests cover credentials remembered in PreferenceHelper and a good login. A good login
 * saves institute data, writes the banner, registers the Firebase token and opens the student
 * website. Other tests cover a wrong password, an empty field, a failing API, no server, the
 * forgot-password dialog and the sign-up link. Most tests log in through Host.logIn and then read
 * saved preferences, the next started intent or the texts of the last dialog.
 */
package com.zenlavo.thepathfinders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;
import com.zenlavo.thepathfinders.Extra.PreferenceHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * This is the application context, so preferences written through it are the ones the activity
     * reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final BackendRule backend = new BackendRule();

    @Test
    public void remembersUserNamePasswordAndUserType() {
        // Seeds what an earlier remembered login would have saved. The values go in before the
        // activity is created, so its onCreate finds them.
        PreferenceHelper.setValue(context, "userName", "office");
        PreferenceHelper.setValue(context, "LogPassword", "office@123");
        PreferenceHelper.setValue(context, "loginType", "institute");
        PreferenceHelper.setValue(context, "instituteAppName", "The Pathfinders Academy");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With these values saved, the form, the remember box, the institute radio button and the
        // toolbar title are all expected to reflect them.
        assertEquals("office", ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals("office@123", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.checkBoxRem)).isChecked());
        assertTrue(((RadioButton) login.findViewById(R.id.instituteRdbtn)).isChecked());
        assertEquals("The Pathfinders Academy", ((Toolbar) login.findViewById(R.id.toolbar)).getTitle());

        ((EditText) login.findViewById(R.id.password)).setText("changed");
        // An edited password is saved at once, with no login tap.
        assertEquals("changed", PreferenceHelper.getStringValue(context, "LogPassword"));
        ((CheckBox) login.findViewById(R.id.checkBoxRem)).setChecked(false);
        // Unchecking remember clears the saved password to an empty string.
        assertEquals("", PreferenceHelper.getStringValue(context, "LogPassword"));
    }

    @Test
    public void goodCredentialsSaveTheInstituteRegisterTheDeviceAndOpenTheWebsite() throws Exception {
        // These are credentials the server data is expected to accept. Everything below is
        // asserted right after the click with no looper run, so the whole login must complete
        // within the click.
        LoginActivity login = Host.logIn("asha", "asha@123");

        assertEquals("The Pathfinders Academy", PreferenceHelper.getStringValue(context, "instituteAppName"));
        assertEquals("pathfinders", PreferenceHelper.getStringValue(context, "uniqueClassName"));
        assertEquals("student", PreferenceHelper.getStringValue(context, "loginType"));
        // The banner is stored as loginBanner.png in the private koshedutech directory. Only a
        // non-empty file is required.
        assertTrue(new File(context.getDir("koshedutech", Context.MODE_PRIVATE), "loginBanner.png").length() > 0);
        // The token task's result is read directly. The comparison shows the server stored exactly
        // this token as cloudRegKey under the user name.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, backend.server.registrations.get("asha").get("cloudRegKey").getAsString());
        // The website screen receives the name and password as extras. The login screen finishes,
        // so Back does not return to it.
        Intent website = shadowOf(login).getNextStartedActivity();
        assertEquals(StudentWebsiteActivity.class.getName(), website.getComponent().getClassName());
        assertEquals("asha", website.getStringExtra("UserName"));
        assertEquals("asha@123", website.getStringExtra("Password"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // A rejected password shows only the server's message and starts no activity.
        LoginActivity login = Host.logIn("asha", "wrong");

        assertEquals(Arrays.asList("Invalid user name or password"), Host.dialogTexts());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordGivesFieldErrors() {
        // Only the empty field is flagged, and the filled user name keeps no error.
        LoginActivity login = Host.logIn("asha", "");

        assertEquals("Please enter password!", ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertNull(((EditText) login.findViewById(R.id.email)).getError());
    }

    @Test
    public void serverErrorSaysSoAndClosesTheWaitDialog() throws Exception {
        // The shared server is stopped and nulled, so BackendRule does not stop it again and its
        // ports are free for the servers below.
        backend.server.stop();
        backend.server = null;
        List<HttpServer> servers = new ArrayList<>();
        for (int port : new int[]{80, 8080}) { // the root answers the network check, the API fails
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> {
                // A length of -1 sends the headers with no body, so port 80 answers 200 while port
                // 8080 fails every request with 500.
                exchange.sendResponseHeaders(port == 80 ? 200 : 500, -1);
                exchange.close();
            });
            server.start();
            servers.add(server);
        }
        try {
            LoginActivity login = Host.logIn("asha", "asha@123");

            // The error must be shown and the wait dialog closed, so a failed call never leaves
            // the screen blocked.
            assertTrue(Host.dialogTexts().contains("some issue occured"));
            assertFalse(login.mProgressDialog1.isShowing());
        } finally {
            for (HttpServer server : servers) {
                server.stop(0);
            }
        }
    }

    @Test
    public void noServerSaysNetworkIsNotAvailable() {
        // With nothing listening, the network check fails and the network alert is shown.
        backend.server.stop();
        backend.server = null;
        Host.logIn("asha", "asha@123");

        assertTrue(Host.dialogTexts().contains("Network is  not available!"));
    }

    /**
     * Opens the forgot-password dialog from its link, types the number and taps OK. It returns the
     * dialog so a test can act on it again.
     */
    private Dialog forgotPassword(LoginActivity login, String mobile) {
        login.findViewById(R.id.txt_forgotpass).performClick();
        // This takes the latest dialog Robolectric recorded, which must be the one the link just
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mobileno)).setText(mobile);
        dialog.findViewById(R.id.btn_ok).performClick();
        return dialog;
    }

    @Test
    public void forgotPasswordChecksTheNumberAndCancelCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = forgotPassword(login, "");
        EditText mobile = dialog.findViewById(R.id.mobileno);
        // An empty number gets one error, while a five-digit number gets the ten-digit error
        // below.
        assertEquals("enter mobile number!", mobile.getError().toString());
        mobile.setText("98765");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("enter 10 digit mobile number!", mobile.getError().toString());

        ((Button) dialog.findViewById(R.id.btn_cancel)).performClick();
        // Cancel dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgotPasswordSucceedsForARegisteredNumberAndWarnsForAnUnknownOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        forgotPassword(login, "9876543210");
        // This reply is posted back to the main looper from background work. The test therefore
        // waits up to 200 × 50 ms = 10 s for the success dialog.
        Host.runUntil(() -> Host.dialogTexts().contains("Success!"));
        assertTrue(Host.dialogTexts().contains("Success!"));

        // A number missing from the server data gets the warning instead, and it reuses the same
        // login screen.
        forgotPassword(login, "9000000000");

        Host.runUntil(() -> Host.dialogTexts().contains("Warning!"));
        assertTrue(Host.dialogTexts().contains("Warning!"));
    }

    @Test
    public void signUpLinkOpensSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_signup).performClick();

        // The link starts SignUpActivity by its explicit class name.
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
