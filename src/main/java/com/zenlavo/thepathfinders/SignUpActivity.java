/*
 * Runs the sign-up screen, which reads a user name, mobile number and password. On a button tap it
 * checks that none of them is empty and that the network is up before posting them. The request is
 * a JSON object sent through LoginActivity.appAuthentication to admin/sign-up on port 8080, and
 * the reply text is parsed into UpdateUserDetails. Success shows the server's message as a toast
 * and closes the screen. A refusal shows the message in an alert, and any exception is shown in an
 * alert too.
 */
package com.zenlavo.thepathfinders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenlavo.thepathfinders.Extra.CommonFunctions;
import com.zenlavo.thepathfinders.Extra.Utils;
import com.zenlavo.thepathfinders.Model.UpdateUserDetails;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the activity itself, so dialogs and toasts get an activity context.
     */
    Context context = this;
    private EditText userName, mobileno, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        userName = findViewById(R.id.userName);
        mobileno = findViewById(R.id.mobileno);
        password = findViewById(R.id.password);
        Button signUpButton = findViewById(R.id.btn_signup);
        signUpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String str_Uname = userName.getText().toString();
        String str_mobile = mobileno.getText().toString();
        String str_pass = password.getText().toString();
        // Every empty field gets its own error at once, not only the first one. The request is
        // sent only when all three fields are filled.
        if (str_Uname.length() == 0 || str_mobile.length() == 0 || str_pass.length() == 0) {
            if (str_Uname.length() == 0)
                userName.setError("Please enter user name!");
            if (str_mobile.length() == 0)
                mobileno.setError("enter mobile number!");
            if (str_pass.length() == 0)
                password.setError("Please enter password!");
        } else if (CommonFunctions.isNetworkAvailableother(context)) {
            SignUp(str_Uname, str_mobile, str_pass);
        } else {
            Utils.ShowAlert(context, "Opps!", "Network is  not available!");
        }
    }

    /**
     * Builds the body, posts it and parses the reply within this one call. Control returns only
     * after the server has answered or the call has failed.
     */
    public void SignUp(String str_Uname, String str_mobile, String str_pass) {
        try {
            JSONObject request = new JSONObject();
            request.put("userName", str_Uname);
            request.put("mobile", str_mobile);
            request.put("password", str_pass);
            // Every sign-up from this screen registers a student, because the type is fixed here
            // rather than chosen by the user.
            request.put("loginType", "student");
            String postUrl = CommonFunctions.getUrl() + ":8080/admin/sign-up";
            String responseFromServer = LoginActivity.appAuthentication(request.toString(), postUrl);
            // Jackson's default mapper rejects keys the class does not declare, so such a reply
            // ends in the catch below. A reply without result parses as false and is shown as a
            // refusal.
            UpdateUserDetails signUpResp = new ObjectMapper().readValue(responseFromServer, UpdateUserDetails.class);
            if (signUpResp.isResult()) {
                CommonFunctions.showToast(context, signUpResp.getMessage());
                // Closing the screen returns the user to the screen below it, such as the login
                // screen that opens it.
                finish();
            } else {
                Utils.ShowAlert(context, "Message", signUpResp.getMessage());
            }
        } catch (Exception ex) {
            // Network, JSON and parsing failures all land here, and the alert shows the
            // exception's message.
            Utils.ShowAlert(context, "Message", "Error : SignUp() " + ex.getMessage());
        }
    }
}
