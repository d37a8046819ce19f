/*
 * Shows a student portal in a WebView and handles logout. onCreate reads UserName and Password
 * from the launching intent, puts them into the portal address and shows a progress dialog until
 * the page finishes. Pressing back asks for confirmation. Yes calls logOut, which posts the user
 * name as JSON to the logout endpoint on port 8080 of the configured server and finishes the
 * activity when the reply contains "result". Failures in each step are shown through showDialog.
 */
package com.zenlavo.thepathfinders;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zenlavo.thepathfinders.Extra.CommonFunctions;
import com.zenlavo.thepathfinders.Retrofit.RestClientFix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class StudentWebsiteActivity extends AppCompatActivity {
    Context context = this;
    /**
     * Set in onCreate and read by logOut to build the logout body.
     */
    String str_UserName;
    /**
     * Becomes the window title once page loading reaches 100.
     */
    String applicationName = null;
    String packageName = null;
    StudentWebsiteActivity self = this;

    /**
     * Created in onCreate. The WebView callbacks dismiss it, so logOut and those callbacks depend
     * on onCreate having run.
     */
    ProgressDialog mProgressDialog1;

    /**
     * The confirmation dialog is closed before the logout request starts.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int id) {
        dialog.cancel();
        logOut();
    }

    /**
     * Posts the JSON body as UTF-8 and reads the whole reply, trimming each line and joining the
     * lines without separators. The lines "{ "result":" and " "ok" }" become "{ "result":"ok" }".
     * The joined text is returned if it contains "result" anywhere. Otherwise it is shown in a
     * dialog and null is returned. An error status makes getInputStream throw IOException, which
     * reaches logOut's catch.
     */
    private String logOutRequest(String urlParameters, String apiURL) throws IOException {
        URL obj = null;
        String result = null;
        HttpURLConnection con = null;
        obj = new URL(apiURL);
        con = (HttpURLConnection) obj.openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/json; utf-8");
        con.setRequestProperty("Accept", "application/json");
        con.setDoOutput(true);
        // Closing the stream completes the request body before the reply is read.
        try (OutputStream os = con.getOutputStream()) {
            byte[] input = urlParameters.getBytes("utf-8");
            os.write(input, 0, input.length);
        }
        try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"))) {
            StringBuilder response = new StringBuilder();
            String responseLine = null;
            while ((responseLine = br.readLine()) != null) {
                response.append(responseLine.trim());
            }
            if (response.indexOf("result") != -1) {
                result = response.toString();
            } else {
                self.showDialog(response.toString());
            }
        }
        return result;
    }

    /**
     * Sends {"userName": str_UserName} to the server and finishes the activity when the reply
     * carries "result".
     */
    public void logOut() {
        try {
            final HashMap<String, String> postData = new HashMap<>();

            postData.put("userName",str_UserName);
            Gson gson = new Gson();
            String input = gson.toJson(postData);
            String jsonString = logOutRequest(input, CommonFunctions.getUrl() + ":8080/admin/logout-api");
            if(jsonString != null)
            {
                // finish does not return from this method, so the steps below still run.
                finish();
            }
            // The same map is also sent through RestClientFix's logout call.
            RestClientFix.getClient().logout(
                    postData
            );


            mProgressDialog1.setCancelable(false);

            Callback<String> callback = new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    try {
                        mProgressDialog1.dismiss();

                        // Every branch of this callback dismisses the progress dialog, and only a
                        // successful response finishes the activity.
                        if (response.isSuccess()) {
                            finish();



                            String json = response.body().toString();


                        } else {
                            mProgressDialog1.dismiss();
                        }
                    }
                    catch (Exception ex){
                        mProgressDialog1.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    mProgressDialog1.dismiss();
                }
            };


            CommonFunctions.isNetworkAvailableother(context);
        }
        catch (Exception ex)
        {
            // Any failure above, such as an IOException or a null value, ends here. The activity
            // stays open and the message is shown.
            showDialog("Error logOut() : "+ex.getMessage());
        }
    }

    /**
     * Replaces the default back behaviour: instead of closing the screen, it asks whether to log
     * out, and only Yes does so.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you really want to logout  the Application?");
            // The dialog cannot be dismissed by pressing back or touching outside it, so one of
            // the two buttons must be chosen.
            builder.setCancelable(false);
            builder.setPositiveButton("Yes",(dialog, which) -> {
                onLogoutConfirmed(dialog, which);
            });

            builder.setNegativeButton("No",(dialog, which) -> {
                dialog.cancel();
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e){
            showDialog("Error : onBackPressed() "+e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            applicationName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));

            // requestFeature must come before setContentView, because Android rejects window
            // features requested after the content is set.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            setContentView(R.layout.activity_student_website);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);

            // If the intent has no extras, getExtras returns null and the resulting exception is
            // caught below and shown in a dialog.
            str_UserName = this.getIntent().getExtras().getString("UserName");
            String str_Password = this.getIntent().getExtras().getString("Password");
            WebView webview = findViewById(R.id.webview);
            mProgressDialog1 = ProgressDialog.show(context, "Please Wait...",
                    "loading data..", true);
            mProgressDialog1.setCancelable(false);
            mProgressDialog1.show();
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    StudentWebsiteActivity.this.setTitle("Loading...");
                    // Window progress runs from 0 to 10000, so the WebView's 0–100 value is
                    // scaled. For example, 45 becomes 4500.
                    StudentWebsiteActivity.this.setProgress(progress * 100);
                    if(progress == 100) {
                        StudentWebsiteActivity.this.setTitle(applicationName);
                    }

                }
            });
            WebSettings webSettings = webview.getSettings();
            // Cached pages are used even when expired, and the network is used only when there is
            // no cached copy.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // chromium, enable hardware acceleration
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // onPageFinished fires for every page load, including later navigations, so
                    // the dialog is dismissed only while it is still showing.
                    if (mProgressDialog1.isShowing()) {
                        mProgressDialog1.dismiss();
                    }
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    Toast.makeText(StudentWebsiteActivity.this, "Error:" + description,Toast.LENGTH_SHORT).show();
                    mProgressDialog1.dismiss();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every link opens in this same WebView, and returning true tells the WebView
                    // that the app handled the load.
                    view.loadUrl(url);
                    return true;
                }
            });
            // The username and password from the intent are appended to the query string exactly
            // as they were received.
            webview.loadUrl("http://www.portal.example?type=student&username="+str_UserName+"&password="+str_Password);
        }
        catch (Exception e){
            showDialog("Error : onCreate() "+e.getMessage());
        }

    }

    /**
     * Shows a message with no buttons. The dialog is cancelable by default, so back or an outside
     * tap closes it.
     */
    public void showDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(self);
        dialog.setMessage(message);
        dialog.show();
    }
}
