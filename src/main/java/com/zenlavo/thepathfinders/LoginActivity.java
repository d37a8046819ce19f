/*
 * Drives sign-in: onCreate restores the saved user type, user name, remembered password and cached
 * login banner from preferences and private storage, and starts an asynchronous Firebase messaging
 * token request. The sign-in button calls Login, which posts the credentials as JSON through
 * AppAuthentication and appAuthentication on a worker thread and waits for the parsed Login reply.
 * saveLoginResponse stores the reply's fields, and updateUserCloudKey then posts device and token
 * details and opens StudentWebsiteActivity when the server reports success. The forgot-password
 * dialog feeds validateMobileNumber and ForgotPassword, which send the mobile number through the
 * Retrofit client. Fields such as loginType, regId, str_Uname, str_pass, uniqueClassName and
 * mProgressDialog1 carry state between these steps, and regId stays null until the token request
 * completes.
 */
package com.zenlavo.thepathfinders;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.zenlavo.thepathfinders.Extra.CommonFunctions;
import com.zenlavo.thepathfinders.Extra.PreferenceHelper;
import com.zenlavo.thepathfinders.Extra.Utils;
import com.zenlavo.thepathfinders.Model.Login;
import com.zenlavo.thepathfinders.Model.UpdateUserDetails;
import com.zenlavo.thepathfinders.Notification.NotificationUtils;
import com.zenlavo.thepathfinders.Retrofit.RequestBodyCustom;
import com.zenlavo.thepathfinders.Retrofit.RestClientFix;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * One onClick handles the sign-in button, the sign-up link and the forgot-password link by
 * comparing the clicked view by identity, so each handled widget must be registered in findViews.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * context and self both refer to this activity; self is used inside anonymous listeners, where
     * this would mean the listener object.
     */
    Context context = this;
    LoginActivity self = this;
    /**
     * strDatetimeStamp keeps the "DateTime" preference as read in onCreate, so it reflects the
     * previous login and not the reply being processed. U_name and U_pass come from the server
     * reply and are passed on as extras to StudentWebsiteActivity.
     */
    String strDatetimeStamp, instituteAppName, dateTimeStr, instituteLogoImage, instituteAppIcon, loginBannerImage, loginType, uniqueClassName, str_SubjectList, U_pass, U_name, MobileNumber, status;
    private Toolbar toolbar;
    private EditText User_name, password;
    TextView txt_signup, txt_skip, txt_forgotpass;
    Dialog forgotPasswordDialog;
    private Button emailSignInButton;
    CheckBox checkBoxRem;
    VelocityApplication app;
    ImageView hideImg, logo;
    RadioGroup uType;
    RadioButton studRd_btn, instituteRdbtn;
    /**
     * imeino is always the fixed text set in onCreate. regId is filled asynchronously by
     * getFirebaseCloudKey and is sent as both cloudRegKey and parentCloudKey.
     */
    String imeino, android_id, dateTimeStamp, build_number, regId, utype;
    /**
     * These hold the typed credentials captured by Login, so updateUserCloudKey can send them
     * later without reading the fields again.
     */
    String str_Uname, str_pass;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    byte[] decodeValue;
    /**
     * Shown by Login and dismissed on several success and failure paths. onDestroy cancels it if
     * it is still showing, so the dialog never outlives the activity window.
     */
    ProgressDialog mProgressDialog1;


    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs inside one try, and any exception is shown as a dialog prefixed with
        // "Login Activity" instead of ending the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_login);

            // Deletes the files under the app cache directory on every creation. Directories
            // themselves are kept; see clearCacheFolder.
            clearCacheFolder(getCacheDir());

            // Must run before any widget field is used below, because findViews is where every
            // view field is assigned.
            findViews();
            emailSignInButton.setText("LOGIN");

            // The cast only succeeds when the manifest declares VelocityApplication as the
            // application class; otherwise the ClassCastException lands in the catch below.
            app = (VelocityApplication) getApplication();

            // These preferences are written by saveLoginResponse after a successful login, and the
            // code below treats null as "no previous login".
            instituteAppName = PreferenceHelper.getStringValue(context, "instituteAppName");
            uniqueClassName = PreferenceHelper.getStringValue(context, "uniqueClassName");
            utype = PreferenceHelper.getStringValue(context, "loginType");

            strDatetimeStamp = PreferenceHelper.getStringValue(context, "DateTime");

            // Only the exact stored value "student" selects the student button. Any other stored
            // value, for example "parent", selects institute, and a null value defaults to
            // student.
            if (utype != null) {
                if (utype.equals("student")) {
                    uType.check(studRd_btn.getId());
                    loginType = "student";
                } else {
                    uType.check(instituteRdbtn.getId());
                    loginType = "institute";
                }
            } else {
                uType.check(studRd_btn.getId());
                loginType = "student";
            }

            if (instituteAppName != null) {
                toolbar.setTitle(instituteAppName);
            } else {
                toolbar.setTitle("");
            }

            setSupportActionBar(toolbar);

            // Keeps loginType in step with the radio selection. A checked id matching neither case
            // leaves loginType as it was.
            uType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rg, int rb) {
                    switch (rb) {
                        case R.id.studRd_btn:
                            loginType = "student";
                            break;
                        case R.id.instituteRdbtn:
                            loginType = "institute";
                            break;
                    }
                }
            });

            // The banner is only looked for once an app name has been stored. When the banner file
            // exists in the private "koshedutech" directory, which downloadAndDisplayImage writes,
            // the placeholder image is hidden and the banner is stretched with FIT_XY.
            if (instituteAppName != null) {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("koshedutech", Context.MODE_PRIVATE);
                File filepath = new File(directory, "loginBanner" + ".png");

                if (filepath.exists()) {
                    Uri imageUri = Uri.fromFile(filepath);
                    hideImg.setVisibility(View.GONE);
                    logo.setImageURI(imageUri);
                    logo.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            // This fixed text is what updateUserCloudKey sends as imeiNo.
            imeino = "No IMEI No";
            // Asynchronous: regId remains null until the token task completes. A login finished
            // before that sends a null cloud key.
            getFirebaseCloudKey();
            android_id = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Build.FINGERPRINT is sent as buildNumber in updateUserCloudKey.
            build_number = Build.FINGERPRINT;
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            String savedUserName = PreferenceHelper.getStringValue(context, "userName");

            String savedPassword = PreferenceHelper.getStringValue(context, "LogPassword");
            // While the remember box is ticked, every edit of the password field overwrites the
            // "LogPassword" preference, so the stored value follows the field character by
            // character.
            password.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (checkBoxRem.isChecked()) {
                        PreferenceHelper.setValue(context, "LogPassword", password.getText().toString());
                    }
                }
            });

            // A null saved password is turned into "" so the equals call below cannot throw. A
            // non-empty saved password both fills the field and ticks the remember box.
            if (savedPassword == null)
                savedPassword = "";
            User_name.setText(savedUserName);
            if (!savedPassword.equals("")) {
                password.setText(savedPassword);
                checkBoxRem.setChecked(true);
            } else {
                password.setText("");
                checkBoxRem.setChecked(false);

            }
            // This listener is attached only after the restored checked state is set above, so
            // restoring the state does not fire it. Ticking the box saves the current password,
            // and unticking it stores "".
            checkBoxRem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        PreferenceHelper.setValue(context, "LogPassword", password.getText().toString());
                    }

                    if (checkBoxRem.isChecked() == false) {
                        PreferenceHelper.setValue(context, "LogPassword", "");
                    }
                }

            });
        } catch (Exception ex) {
            showDialog("Login Activity " + ex.getMessage());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check on isShowing avoids cancelling a dialog that was already dismissed by a login
        // path.
        if (mProgressDialog1 != null && mProgressDialog1.isShowing()) {
            mProgressDialog1.cancel();
        }
    }

    /**
     * Binds the widgets by id and registers this activity as the click listener for the sign-in
     * button and the three links. The skip link is hidden right after it is found.
     */
    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        User_name = findViewById(R.id.email);
        studRd_btn = findViewById(R.id.studRd_btn);
        instituteRdbtn = findViewById(R.id.instituteRdbtn);
        logo = findViewById(R.id.imageView2);
        hideImg = findViewById(R.id.imageView5);
        password = findViewById(R.id.password);
        emailSignInButton = findViewById(R.id.email_sign_in_button);
        checkBoxRem = findViewById(R.id.checkBoxRem);
        txt_signup = findViewById(R.id.txt_signup);
        txt_skip = findViewById(R.id.txt_skip);
        txt_forgotpass = findViewById(R.id.txt_forgotpass);
        txt_skip.setVisibility(View.GONE);
        emailSignInButton.setOnClickListener(this);
        txt_skip.setOnClickListener(this);
        txt_signup.setOnClickListener(this);
        txt_forgotpass.setOnClickListener(this);
        uType = findViewById(R.id.userType);
    }

    // fetch the Firebase messaging token
    private void getFirebaseCloudKey() {
        // When the token task fails, its exception message is shown and regId keeps its previous
        // value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            self.showDialog((task.getException().getMessage()));
                            return;
                        }

                        regId = task.getResult();
                    }
                });

    }

    /**
     * The user name is checked first and then the password; an empty value puts an error on its
     * field and stops before any request. The same three fields are built twice: as a HashMap for
     * the Retrofit client and as a JSONObject for the direct POST.
     */
    public void Login() {
        try {
            str_Uname = User_name.getText().toString();
            str_pass = password.getText().toString();
            if (str_Uname.length() > 0) {
                if (str_pass.length() > 0) {

                    HashMap<String, String> userLogin = new HashMap<String, String>();

                    userLogin.put("userName", str_Uname);
                    userLogin.put("password", str_pass);
                    userLogin.put("loginType", loginType);
                    JSONObject request  = new JSONObject();
                    request.put("userName", str_Uname);
                    request.put("password", str_pass);
                    request.put("loginType", loginType);
                    String json = request.toString();
                    // The endpoint is the base from CommonFunctions.getUrl() with port 8080 and
                    // the class-data path appended.
                    String postUrl = CommonFunctions.getUrl() + ":8080/admin/class-data";
                    // Non-cancelable, so the user cannot dismiss it while the request is running;
                    // later steps must dismiss it.
                    mProgressDialog1 = ProgressDialog.show(context, "Please Wait...", "loading data..", true);
                    mProgressDialog1.setCancelable(false);
                    // The POST runs on a new cached thread pool. futureTask.get() blocks the
                    // calling thread until AppAuthentication returns, and anything thrown inside
                    // call() arrives here wrapped in an ExecutionException, which the outer catch
                    // reports.
                    FutureTask<Login> futureTask = new FutureTask<Login>(new AppAuthentication(postUrl, json));
                    ExecutorService mExecutor = Executors.newCachedThreadPool();
                    mExecutor.execute(futureTask);
                    Login loginReply = futureTask.get();
                    // A null reply means a non-200 status. saveLoginResponse returns null for a
                    // reply whose result is false, after showing the server's message, so
                    // updateUserCloudKey runs only for a successful result.
                    if (loginReply == null)
                        Utils.ShowAlert(context, "Message", "some issue occured");
                    else if (self.saveLoginResponse(loginReply) != null)
                     updateUserCloudKey();
                    // Dismissed after updateUserCloudKey returns, which covers the paths where
                    // that method left the dialog open.
                    mProgressDialog1.dismiss();
                    Call<String> call = RestClientFix.getClient().LogIn(userLogin);

                    if (CommonFunctions.isNetworkAvailableother(context)) {

                    } else {
                        // The reply is parsed with Jackson into Login, and the same fields are
                        // stored as in saveLoginResponse, but images are fetched through
                        // DownloadsImage into external storage instead.
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Response<String> response, Retrofit retrofit) {

                                try {
                                    ObjectMapper objectMapper = new ObjectMapper();
                                    if (response.isSuccess()) {
                                        Login loginResponse = null;
                                        String loginJsonStr = response.body().toString();
                                        loginResponse = objectMapper.readValue(loginJsonStr, new TypeReference<Login>() {
                                        });
                                        if (loginResponse.isResult()) {
                                            U_name = loginResponse.getData().getUserName();
                                            U_pass = loginResponse.getData().getPassword();
                                            uniqueClassName = loginResponse.getData().getUniqueClassName();
                                            dateTimeStamp = loginResponse.getData().getDateTimeStamp();
                                            loginBannerImage = loginResponse.getData().getLoginBannerImage();
                                            instituteAppIcon = loginResponse.getData().getInstituteAppIcon();
                                            instituteAppName = loginResponse.getData().getInstituteAppName();
                                            dateTimeStr = loginResponse.getData().getDateTimeStamp();
                                            loginType = loginResponse.getData().getUserType();
                                            PreferenceHelper.setValue(context, "instituteAppName", instituteAppName);
                                            PreferenceHelper.setValue(context, "uniqueClassName", uniqueClassName);
                                            PreferenceHelper.setValue(context, "DateTime", dateTimeStr);
                                            PreferenceHelper.setValue(context, "userName", U_name);
                                            PreferenceHelper.setValue(context, "loginType", loginType);
                                            instituteLogoImage = loginResponse.getData().getInstituteLogoImage();
                                            if (loginBannerImage != null) {
                                                // Images are downloaded again only when no timestamp
                                                // was stored or it differs from the server's. Stored
                                                // "A" with server "A" skips the download; stored "A"
                                                // with server "B" fetches it. The same test repeats
                                                // for the logo and the app icon.
                                                if (strDatetimeStamp == null || !strDatetimeStamp.equals(dateTimeStr)) {
                                                    new DownloadsImage().execute(loginBannerImage, "loginBanner");
                                                }
                                            }
                                            if (instituteLogoImage != null) {
                                                if (strDatetimeStamp == null || !strDatetimeStamp.equals(dateTimeStr)) {
                                                    new DownloadsImage().execute(instituteLogoImage, "instituteLogo");
                                                }
                                            }
                                            if (instituteAppIcon != null) {
                                                if (strDatetimeStamp == null || !strDatetimeStamp.equals(dateTimeStr)) {
                                                    new DownloadsImage().execute(instituteAppIcon, "instituteAppIcon");
                                                }
                                            }
                                        } else {
                                            mProgressDialog1.dismiss();
                                            Utils.ShowAlert(context, "Message", loginResponse.getMessage());
                                        }
                                    } else {
                                        Utils.ShowAlert(context, "Message", "some issue occured");
                                        mProgressDialog1.dismiss();
                                    }

                                } catch (Exception ex) {
                                    mProgressDialog1.dismiss();
                                    self.showDialog("Error : onResponse() : Retrofill" + ex.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // Shows the failure message, prints the stack trace and closes the
                                // progress dialog.
                                self.showDialog("datta " + t.getMessage());
                                t.printStackTrace();
                                mProgressDialog1.dismiss();
                            }
                        });
                    }
                } else {
                    password.setError("Please enter password!");
                }

            } else {
                User_name.setError("Please enter user name!");
            }
        } catch (Exception ex) {
            self.showDialog("Error : Login() : LoginActivity" + ex.getMessage());
        }
    }

    /**
     * Walks the tree depth-first: directories are recursed into and plain files are deleted, so
     * empty folders remain afterwards.
     */
    void clearCacheFolder(File dir) {
        if (dir != null && dir.isDirectory()) {
            // An exception while listing or recursing is printed and stops processing of that
            // directory's remaining entries.
            try {
                for (File child : dir.listFiles()) {
                    // recurse into each entry; only non-directory entries get deleted
                    clearCacheFolder(child);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            dir.delete();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emailSignInButton) {

            // Login runs only when CommonFunctions.isNetworkAvailableother reports a connection;
            // otherwise an alert is shown.
            if (CommonFunctions.isNetworkAvailableother(context)) {

                Login();
            } else {
                Utils.ShowAlert(context, "Opps!", "Network is  not available!");
            }
        } else if (v == txt_signup) {
            // Opens sign-up and records "login" under the "signup" preference.
            Intent i = new Intent(LoginActivity.this, SignUpActivity.class);
            startActivity(i);
            PreferenceHelper.setValue(context, "signup", "login");

        } else if (v == txt_forgotpass) {
            // A new dialog is built on every click and replaces forgotPasswordDialog, so
            // dismissDialog and ForgotPassword always act on the most recent one.
            forgotPasswordDialog = new Dialog(context);
            forgotPasswordDialog.setContentView(R.layout.forgotpassword);
            forgotPasswordDialog.setTitle("Forgot Password");

            // set the custom dialog components - text and buttons
            final EditText mobileno = forgotPasswordDialog.findViewById(R.id.mobileno);
            Button ok = forgotPasswordDialog.findViewById(R.id.btn_ok);
            Button btn_cancel = forgotPasswordDialog.findViewById(R.id.btn_cancel);

            forgotPasswordDialog.show();
            // Not cancelable, so back or an outside touch does not close it; only the Cancel
            // button or a ForgotPassword reply does.
            forgotPasswordDialog.setCancelable(false);
            Button.OnClickListener okHandler = new Button.OnClickListener() {
                public void onClick(View v) {

                    validateMobileNumber(mobileno, v);
                }
            };
            Button.OnClickListener cancelHandler = new Button.OnClickListener() {
                public void onClick(View v) {

                    dismissDialog(v);
                }
            };
            ok.setOnClickListener(okHandler);
            btn_cancel.setOnClickListener(cancelHandler);
        }

    }

    /**
     * Closes the current forgot-password dialog; the view argument is not used.
     */
    private void dismissDialog(View v) {
        forgotPasswordDialog.dismiss();
    }

    /**
     * Checks only the length: an empty value gives one error, 1 to 9 characters give another, and
     * 10 or more proceed. For example, "98765" is rejected, while any 10-character text, even with
     * letters, is sent. status is always "send".
     */
    private void validateMobileNumber(EditText mobileno, View v) {
        MobileNumber = mobileno.getText().toString();
        status = "send";
        if (MobileNumber.equals("")) {
            mobileno.setError("enter mobile number!");
        } else if (MobileNumber.length() >= 10) {
            if (CommonFunctions.isNetworkAvailableother(context)) {
                ForgotPassword();
            } else {
                Utils.ShowAlert(context, "Opps!", "Network is  not available!");
            }
        } else {
            mobileno.setError("enter 10 digit mobile number!");
        }
    }

    /**
     * Builds a RequestBodyCustom from two name/value pairs, mobile and status, serializes it with
     * Gson and hands the JSON string to the client's FORGOT call. The request is only queued when
     * the network check passes.
     */
    public void ForgotPassword() {
        List<RequestBodyCustom.RequestInfo> eventList = new ArrayList<RequestBodyCustom.RequestInfo>();
        eventList.add(new RequestBodyCustom.RequestInfo("mobile", MobileNumber));
        eventList.add(new RequestBodyCustom.RequestInfo("status", status));
        RequestBodyCustom mRequestBodyCustom = new RequestBodyCustom(eventList);
        // Writes the request body to standard output.
        System.out.println("mRequestBodyCustom.toStringNew() = " + mRequestBodyCustom.toStringNew());
        String response = new Gson().toJson(mRequestBodyCustom);
        Call<String> call = RestClientFix.getClient().FORGOT(response);
        if (CommonFunctions.isNetworkAvailableother(context)) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {

                    try {
                        // A reply without success status is ignored, so the dialog stays open.
                        if (response.isSuccess()) {
                            JSONObject jsonObject = new JSONObject(response.body().toString());
                            String Status = jsonObject.getString("Status");
                            // Only the text "1" in the Status field counts as success. Any other
                            // value shows the not-registered warning, and both branches close the
                            // dialog.
                            if (Status.equals("1")) {
                                forgotPasswordDialog.dismiss();

                                Utils.ShowAlert(context, "Success!", "Your password has been sent to your registered mobile number");
                            } else {
                                Utils.ShowAlert(context, "Warning!", "Your mobile number is not registered!");
                                forgotPasswordDialog.dismiss();
                            }
                        }

                    } catch (Exception ex) {
                        self.showDialog("Error : ForgotPassword() " + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    self.showDialog("Error : ForgotPassword() " + t.getMessage());
                }
            });
        }
    }

    /**
     * Pairs with onResume: the receiver registered there for two actions is unregistered here.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets "Review" to "No" on every resume.
        PreferenceHelper.setValue(context, "Review", "No");
        // register the registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // register new push message receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }

    /**
     * Builds an AlertDialog with only a message and no buttons. A failure to show it is printed
     * instead of thrown.
     */
    public void showDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.show();
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        }
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes an image URL in args[0] and a base file name in args[1], and saves the image as a PNG
     * under Android/data/<package>/<uniqueClassName>/ in external storage.
     */
    class DownloadsImage extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... args) {
            String fileName = args[1];
            try {
                URL url = new URL(args[0]);
                // uniqueClassName is read when the task runs, so it must already hold the value
                // from the login reply.
                File awards_dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/" + uniqueClassName + "/");
                if (!awards_dir.exists()) {
                    awards_dir.mkdirs();
                }
                File myFile = new File(awards_dir, fileName + ".png");
                // An existing file is not downloaded again, only passed to the media scanner, so
                // an image changed on the server under the same name is kept as the old copy.
                if (myFile.exists()) {

                    String[] allFiles = {myFile.getAbsolutePath()};
                    MediaScannerConnection.scanFile(LoginActivity.this, allFiles, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });

                } else {
                    // decodeStream returns null for content that is not a decodable image, and
                    // then nothing is written.
                    Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    if (bmp != null) {
                        FileOutputStream bos = new FileOutputStream(myFile);
                        // PNG is lossless, so the quality value 100 has no effect on the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                    }
                }
            } catch (Exception e) {
                // Any failure is printed, and the task always completes with a null result.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void void1) {
            super.onPostExecute(void1);
        }
    }

    /**
     * Collects the device fields, the messaging token (sent under two keys), the typed credentials
     * and uniqueClassName. It serializes them with Gson and posts them synchronously with
     * appAuthentication on whichever thread calls this method.
     */
    public void updateUserCloudKey() {

        try {
            HashMap<String, String> updateCloudKey = new HashMap<String, String>();
            updateCloudKey.put("imeiNo", imeino);
            updateCloudKey.put("buildNumber", build_number);
            updateCloudKey.put("loginType", loginType);
            updateCloudKey.put("reportDeviceLock", "false");
            updateCloudKey.put("androidDeviceId", android_id);
            updateCloudKey.put("lastKoshLogin", "false");
            updateCloudKey.put("studentLock", "false");
            updateCloudKey.put("cloudRegKey", regId);
            updateCloudKey.put("dateTimeStamp", dateTimeStamp);
            updateCloudKey.put("parentCloudKey", regId);
            updateCloudKey.put("userName", str_Uname);
            updateCloudKey.put("password", str_pass);
            updateCloudKey.put("uniqueClassName", uniqueClassName);
            Gson gson = new Gson();
            String postJson = gson.toJson(updateCloudKey);
            String postUrl = CommonFunctions.getUrl() + ":8080/admin/update-kosh-authentication";
            String responseFromServer = appAuthentication(postJson, postUrl);
            // A null body, meaning a non-200 status, skips straight to the dismiss below. A true
            // result opens StudentWebsiteActivity with the server's user name and password as
            // extras and finishes this activity, so back does not return to the login screen.
            if (responseFromServer != null) {
                mProgressDialog1.dismiss();
                UpdateUserDetails updateKeyResp = new ObjectMapper().readValue(responseFromServer, new TypeReference<UpdateUserDetails>() {
                });
                if (updateKeyResp.isResult()) {
                    Intent i = new Intent(LoginActivity.this, StudentWebsiteActivity.class);
                    i.putExtra("UserName", U_name);
                    i.putExtra("Password", U_pass);
                    startActivity(i);
                    this.finish();
                } else {
                    // A false result shows the server's message and keeps the user on this screen.
                    Utils.ShowAlert(context, "Message", updateKeyResp.getMessage());
                }

            }

            mProgressDialog1.dismiss();
            RestClientFix.getClient().updateUserDetails(updateCloudKey);
            new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try {
                        mProgressDialog1.dismiss();
                        if (response.isSuccess()) {
                            UpdateUserDetails updateKeyResponse = null;
                            ObjectMapper objectMapper = new ObjectMapper();
                            String updateJson = response.body().toString();
                            updateKeyResponse = objectMapper.readValue(updateJson, new TypeReference<UpdateUserDetails>() {
                            });

                            if (updateKeyResponse.isResult()) {
                                Intent i = new Intent(LoginActivity.this, StudentWebsiteActivity.class);
                                i.putExtra("UserName", U_name);
                                i.putExtra("Password", U_pass);
                                startActivity(i);
                                finish();
                            } else {
                                Utils.ShowAlert(context, "Message", updateKeyResponse.getMessage());
                            }
                        } else {
                            mProgressDialog1.dismiss();
                        }
                    } catch (Exception ex) {
                        mProgressDialog1.dismiss();
                        self.showDialog("Error :onResponse() =>udateUserCloud KEy " + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    mProgressDialog1.dismiss();
                }
            };
        } catch (Exception ex) {
            // Any failure in building, posting or parsing is shown as a dialog.
            self.showDialog("Error :  updateUserCloudKey() " + ex.getMessage());
        }
    }

    /**
     * Sizes the buffer from inputStream.available() and fills it with a single read call.
     */
    private byte[] getImageBytes(InputStream inputStream) throws IOException {
        byte[] bytes;
        bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        return bytes;
    }

    /**
     * For a true result, copies the reply's fields, writes five preferences and, when a banner URL
     * exists, saves the banner through downloadAndDisplayImage, then returns the reply. For a
     * false result, shows the server's message and returns null, which tells Login not to
     * continue.
     */
    private Login saveLoginResponse(Login loginResponse) {
        if (loginResponse.isResult()) {
            U_name = loginResponse.getData().getUserName();
            U_pass = loginResponse.getData().getPassword();
            uniqueClassName = loginResponse.getData().getUniqueClassName();
            dateTimeStamp = loginResponse.getData().getDateTimeStamp();
            loginBannerImage = loginResponse.getData().getLoginBannerImage();
            instituteAppIcon = loginResponse.getData().getInstituteAppIcon();
            instituteAppName = loginResponse.getData().getInstituteAppName();
            dateTimeStr = loginResponse.getData().getDateTimeStamp();
            loginType = loginResponse.getData().getUserType();
            PreferenceHelper.setValue(context, "instituteAppName", instituteAppName);
            PreferenceHelper.setValue(context, "uniqueClassName", uniqueClassName);
            PreferenceHelper.setValue(context, "DateTime", dateTimeStr);
            PreferenceHelper.setValue(context, "userName", U_name);
            PreferenceHelper.setValue(context, "loginType", loginType);
            instituteLogoImage = loginResponse.getData().getInstituteLogoImage();
            if (loginBannerImage != null) {
                downloadAndDisplayImage(loginResponse);
            }
            return loginResponse;
        } else {
             showDialog(loginResponse.getMessage());
        }

        return null;
    }

    /**
     * Writes the banner into the private directory from getDir("koshedutech"), the same location
     * onCreate checks for loginBanner.png on the next start.
     */
    private void downloadAndDisplayImage(Login loginResponse) {
        try {
            File file = new File("koshedutech");
            if (!file.exists()) {
                file.mkdir();
            }

            File fileBanner = new File(file, "loginBanner.png");
            if (!fileBanner.exists()) {
                String imageurl = loginResponse.getData().getLoginBannerImage();
                // A missing banner URL ends the method without writing anything.
                if (imageurl == null)
                    return;

                InputStream in = loadImageFromServer(imageurl);
                try {
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File directory = cw.getDir("koshedutech", Context.MODE_PRIVATE);
                    fileBanner = new File(directory, "loginBanner" + ".png");
                    OutputStream fOut = new FileOutputStream(fileBanner);
                    // When the downloaded content is not a decodable image, b is null, and the
                    // resulting exception is caught and shown as "Reading Banner Image".
                    Bitmap b = BitmapFactory.decodeStream(in);
                    b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showDialog("Reading Banner Image " + e.getMessage());
                }
            }
        } catch (Exception ex) {
            // Outer failures are only printed and are not shown to the user.
            ex.printStackTrace();
        }
    }

    /**
     * Posts the JSON as UTF-8 bytes and reads the reply line by line, trimming and joining the
     * lines without separators. For example, a body "{", " \"a\":1", "}" becomes {"a":1}. Errors
     * while opening the connection or writing the body propagate as IOException.
     */
    static String appAuthentication(String postJson, String postUrl) throws IOException {
        StringBuilder sb = new StringBuilder();
        URL url = new URL(postUrl);
        HttpURLConnection client = (HttpURLConnection) url.openConnection();
        client.setRequestMethod("POST");
        client.setRequestProperty("Content-Type", "application/json; utf-8");
        client.setRequestProperty("Accept", "application/json");
        client.setDoOutput(true);
        client.setDoInput(true);
        DataOutputStream wr = new DataOutputStream(client.getOutputStream());
        wr.write(postJson.getBytes("UTF-8"));
        wr.flush();
        wr.close();
        // A read failure is printed, and control still reaches finally.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line.trim());
            }
            client.getResponseCode();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            // The status is read again here, so the return value depends only on it: the collected
            // body for 200, and null for any other code.
            int response = client.getResponseCode();
            client.disconnect();
           if (response == HttpURLConnection.HTTP_OK)
               return sb.toString();
        }
        return null;
    }

    /**
     * Wraps the POST in a Callable so Login can run it on an executor thread and wait on it
     * through a FutureTask.
     */
    private class AppAuthentication implements Callable<Login> {
        String apiUrl = null;
        String postJson = null;

        public AppAuthentication (String apiUrl, String json) {
            this.apiUrl = apiUrl;
            this.postJson = json;
        }

        @Override
        public Login call() throws Exception {
           Login loginObjResponse = null;
            // A null from appAuthentication, meaning a non-200 status, yields a null Login. A body
            // that Jackson cannot parse makes call() throw instead.
            String responseJsonStr = self.appAuthentication(postJson, apiUrl);
            if (responseJsonStr != null) {
                ObjectMapper objectMapper = new ObjectMapper();
                loginObjResponse = objectMapper.readValue(responseJsonStr, new TypeReference<Login>() {
                });
            }

            return loginObjResponse;
        }
    }

    /**
     * Opens the URL and casts its content object to an InputStream, which downloadAndDisplayImage
     * decodes as a bitmap.
     */
    private InputStream loadImageFromServer(String strURL) throws IOException {
        InputStream in;
        URL url;
        url = new URL(strURL);
        in = (InputStream) url.getContent();
        return in;
    }

    /**
     * Opens a stream on the given file; an absent file raises FileNotFoundException, and the
     * caller owns closing the stream.
     */
    private InputStream loadImageFromLocal(File imgFile) throws FileNotFoundException {
        InputStream in;
        in = new FileInputStream(imgFile);
        return in;
    }
}
