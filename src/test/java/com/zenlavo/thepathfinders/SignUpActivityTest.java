/*
 * Drives SignUpActivity against a fresh BackendServer for each test. A new account must be able to
 * log in right after signing up. A taken user name must show the server's message and keep the
 * screen open, and each empty field must get its own error.
 */
package com.zenlavo.thepathfinders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    @Rule
    public final BackendRule backend = new BackendRule();

    /**
     * Creates the screen, fills the three fields and taps sign-up. The reply is handled within the
     * click, so callers can assert right away.
     */
    private SignUpActivity signUp(String userName, String mobile, String password) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.userName)).setText(userName);
        ((EditText) signUp.findViewById(R.id.mobileno)).setText(mobile);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        signUp.findViewById(R.id.btn_signup).performClick();
        return signUp;
    }

    @Test
    public void aNewAccountCanThenLogIn() {
        // A finishing screen marks success, and the login that follows shows the server stored the
        // account.
        assertTrue(signUp("ravi", "9988776655", "ravi@123").isFinishing());

        LoginActivity login = Host.logIn("ravi", "ravi@123");
        assertEquals("ravi", shadowOf(login).getNextStartedActivity().getStringExtra("UserName"));
    }

    @Test
    public void aTakenNameShowsTheServersMessageAndEmptyFieldsGetErrors() {
        SignUpActivity signUp = signUp("asha", "9000000001", "other");
        assertTrue(Host.dialogTexts().contains("User name asha is already taken"));
        assertFalse(signUp.isFinishing());

        // A new activity is built for the empty case, so the errors come from a fresh form.
        signUp = signUp("", "", "");
        assertEquals("Please enter user name!", ((EditText) signUp.findViewById(R.id.userName)).getError().toString());
        assertEquals("enter mobile number!", ((EditText) signUp.findViewById(R.id.mobileno)).getError().toString());
        assertEquals("Please enter password!", ((EditText) signUp.findViewById(R.id.password)).getError().toString());
    }
}
