/*
 * Runs the launch screen: it shows the stored institute name and banner, asks for phone and
 * storage permissions, and only then decides where to go. The permission callback starts
 * getversioninfo when a network is available, or calls ProceedToApp directly. getversioninfo runs
 * androidUpdateData on an executor thread through AppVersionDownloader and waits for the parsed
 * VersionInfo. If the server's version number is above the installed versionCode, a dialog offers
 * the update, either from an APK in the Download folder or from the store page. getversioninfo
 * stores apkDrivePath and ForceUpdateVersion in fields that DownloadApkTask and the dialog
 * handlers read later, so it must run before them.
 */
package com.zenlavo.thepathfinders;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenlavo.thepathfinders.Extra.CommonFunctions;
import com.zenlavo.thepathfinders.Extra.PreferenceHelper;
import com.zenlavo.thepathfinders.Model.VersionInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    String strU_name;
    String UnicClassName;
    /**
     * Duration of wait
     **/
    private static int SPLASH_TIME_OUT = 100;
    Context mContext = this;
    ProgressDialog bar = null;

    String instituteAppName;
    String build_number;
    String imeino;
    String android_id;
    String count;

    String packageName = null;
    String applicationName = null;
    String uniqueClassName;
    Splash self = this;

    /**
     * The request code 101 must match the case in onRequestPermissionsResult, where the answer
     * arrives and the rest of startup continues. Only the first entry, READ_PHONE_STATE, is
     * checked there.
     */
    private void requestForSpecificPermission() {
        try {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
        } catch (Exception e) {
            appDialog("Error in (requestForSpecificPermission()) " + e.getMessage());
        }
    }

    /**
     * Returns true only when the archive can be read, both packages report at least one signature,
     * the archive's package name equals this app's, and the two signature sets are equal. Any
     * exception gives false. Comparing as sets ignores order and duplicates. For example, archive
     * {A} against installed {A} passes, but archive {A, B} against installed {A} fails.
     */
    private boolean isSignedLikeThisApp(String location) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(location, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the file and stops when the signature check fails. Otherwise it hands the APK to the
     * package installer through a FileProvider content URI. getUriForFile throws if the
     * "<package>.provider" authority has no configured path covering the file, and that error is
     * shown in a dialog.
     */
    void OpenNewVersion(String location) {
        try {
            if (!isSignedLikeThisApp(location)) {
                new File(location).delete();
                appDialog("Downloaded update could not be verified, please try again");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(location)), "application/vnd.android.package-archive");
            // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception ex) {
            appDialog("Error in OpenNewVersion() " + ex.getMessage());
        }
    }

    /**
     * Without READ_PHONE_STATE this does nothing and the splash stays on screen. With it, the
     * method records ANDROID_ID and the build fingerprint, then opens LoginActivity after
     * SPLASH_TIME_OUT (100 ms). It calls finish so Back does not return to the splash.
     */
    protected void ProceedToApp() {

        try {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            } else {
                imeino = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                build_number = Build.FINGERPRINT;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent homeIntent = new Intent(Splash.this, LoginActivity.class);
                        Splash.this.startActivity(homeIntent);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        } catch (Exception e) {
            appDialog("Error In => (ProceedToApp) :" + e.getMessage());

        }
    }

    /**
     * Posts a JSON body holding only this app's package name to url and reads the reply. A failure
     * while connecting or writing returns null at once. The response lines are trimmed and joined,
     * and are mapped to VersionInfo only when the text contains "result" somewhere. Otherwise null
     * is returned.
     */
    public VersionInfo androidUpdateData(String url, String postdata) {
        VersionInfo versionInfo = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        StringBuilder aBuffer;

        try {
            URL _url = new URL(url);
            connection = (HttpURLConnection) _url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(true);
            connection.setDoInput(true);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("packageName", getPackageName());

            DataOutputStream os = new DataOutputStream(connection.getOutputStream());
            os.writeBytes(jsonParam.toString());

            os.flush();
            os.close();

            aBuffer = new StringBuilder();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                aBuffer.append(line.trim());
            }
            // Example: a body like {"result":1,"data":{...}} contains "result" and is parsed. A
            // reply without that word leaves versionInfo null, and the caller treats that as "no
            // data".
            if (aBuffer.indexOf("result") != -1) {
                ObjectMapper mapper = new ObjectMapper();
                versionInfo = mapper.readValue(aBuffer.toString(), new TypeReference<VersionInfo>() {
                });
            }

        } catch (Exception ex) {
            final String message = "androidUpdateData() " + ex.getMessage();
            // This runs on the executor thread, so the error dialog has to be posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    self.appDialog(message);
                }
            });
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
            }
            // connection is non-null here, because the first block returns before this try when
            // anything fails.
            connection.disconnect();
        }
        return versionInfo;
    }

    /**
     * A plain message dialog with no buttons. It must be called on the UI thread, and failures are
     * only printed.
     */
    public void appDialog(String msg) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(Splash.this);
            dialog.setMessage(msg);
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Wraps androidUpdateData as a Callable so it can run inside a FutureTask on another thread
     * rather than the UI thread.
     */
    private class AppVersionDownloader implements Callable<VersionInfo> {
        private String apiUrl;
        private String postJson;

        public AppVersionDownloader(String url, String postdata) {
            this.postJson = postdata;
            this.apiUrl = url;
        }

        @Override
        public VersionInfo call() {
            return self.androidUpdateData(this.apiUrl, this.postJson);
        }
    }

    /**
     * Builds a Yes/No confirmation dialog on this activity. A null title is replaced with a
     * default title.
     */
    private class AppDialog {
        public AppDialog() {

        }

        public void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener yesBtnClick, DialogInterface.OnClickListener noBtnClick) {

            if (title == null) {
                title = "Confirmation Dialog ";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(self);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("Yes", yesBtnClick);
            builder.setNegativeButton("No", noBtnClick);
            builder.show();
        }

    }

    /**
     * Reached from the permission callback once a network is available. futureTask.get() blocks
     * the calling thread until the request returns or throws. A thrown exception lands in the
     * outer catch and shows a dialog.
     */
    public void getversioninfo() {
        try {
            ExecutorService executor = Executors.newCachedThreadPool();
            VersionInfo versionInfo = null;
            String jsonpost = "{\"packageName\":\"" + packageName + "\"}";
            // The endpoint is the shared base URL from CommonFunctions with port 8080 and the
            // version-data path appended.
            String url = CommonFunctions.getUrl() + ":8080/android/version-data";
            AppVersionDownloader service = new AppVersionDownloader(url, jsonpost);

            FutureTask<VersionInfo> futureTask = new FutureTask<VersionInfo>(service);
            executor.execute(futureTask);

        versionInfo = futureTask.get();
            // A null reply, a result other than 1, or missing data all continue to login with a
            // toast.
            if (versionInfo == null || versionInfo.getResult() != 1 || versionInfo.getData() == null) {
                ProceedToApp();
                Toast.makeText(mContext, "No data available", Toast.LENGTH_SHORT).show();
            } else {
                PackageManager pck = self.getPackageManager();
                VersionInfo.Datum datum = versionInfo.getData();
                PackageInfo pi = pck.getPackageInfo(self.packageName, 0);

                try {
                    int versionCode = pi.versionCode;
                    // The server's version string is parsed as an int and compared with the
                    // installed versionCode. For example, server "12" with installed 10 shows the
                    // dialog, while "10" with 10 goes straight to ProceedToApp. A non-numeric
                    // value throws NumberFormatException, which is caught at the inner catch.
                    String newVersionNo = datum.getCurrentVersionNo().trim();
                    // Kept in a field because the Ok handler and DownloadApkTask both build the
                    // local file name from it.
                    ForceUpdateVersion = datum.getForceUpdateVersionNo();
                    ForceUpdateVersion = ForceUpdateVersion.trim();
                    int currentVersionNo = Integer.parseInt(newVersionNo);
                    apkDrivePath = datum.getApkDrivePath();
                        if (currentVersionNo > versionCode) {
                            // Show Dialog
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
                            builder.setTitle("Update Available");
                            builder.setMessage("New Update for " + self.applicationName + " " + newVersionNo + "  is Available and Old version is out of date, Please update!");
                            // The dialog cannot be cancelled, so Ok, and Later when it is offered,
                            // are the only ways out.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    PackageManager packageManager = getPackageManager();
                                    List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);


                                    // Searches the installed apps for one specific package name.
                                    // If it is found, an APK named ForceUpdateVersion + "kosh.apk"
                                    // in Download is opened if present, or downloaded first. If
                                    // the loop reaches the last index without a match, the store
                                    // page opens instead. With an empty list neither branch runs
                                    // and the splash just finishes.
                                    for (int i = 0, j = applicationInfos.size(); i < j; i++) {

                                        String packgName = applicationInfos.get(i).packageName;

                                        if (packgName.equals("com.domobile.applock")) {
                                            String LocalPath = Environment.getExternalStorageDirectory() + "/Download/" + ForceUpdateVersion + "kosh.apk";
                                            File file = new File(LocalPath);
                                            if (file.exists()) {
                                                OpenNewVersion(LocalPath);
                                            } else {
                                                new DownloadApkTask().execute();
                                                // Returning here skips finish, because
                                                // DownloadApkTask.onPostExecute closes the activity
                                                // when the download ends.
                                                return; // the download closes the splash when it ends
                                            }
                                            break;
                                        }
                                        // Example: with 50 apps this runs only at i = 49. If index
                                        // 49 is the searched package, the branch above has already
                                        // handled it and broken out.
                                        if (i == (j - 1)) {
                                            if (!(packgName.equals("com.domobile.applock"))) {
                                                try {
                                                    self.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                                } catch (ActivityNotFoundException anfe1) {
                                                    // When no app handles the market: scheme, the same
                                                    // page is opened as an https URL.
                                                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                                }
                                            }
                                            break;
                                        }
                                    }
                                    Splash.this.finish();
                                }
                            });

                            // "Later" is offered only when the force-update number is below the
                            // installed code. Example: force "8" with installed 10 adds Later,
                            // while force "12" leaves only Ok. Double.valueOf also accepts values
                            // such as "9.5", and a non-numeric value throws into the inner catch.
                            if (Double.valueOf(ForceUpdateVersion) < Double.valueOf(versionCode)) {
                                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ProceedToApp();

                                    }
                                });
                            }
                            android.app.AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            ProceedToApp();
                        }
                } catch (Exception ex) {
                    self.appDialog("Error in (getVersionInfo2 ) " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            self.appDialog("Error in (getVersionInfo2 ) " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Both are written by getversioninfo before the dialog is shown and read later by the Ok
     * handler and DownloadApkTask.
     */
    String apkDrivePath;
    String ForceUpdateVersion;

    /**
     * Shows an indeterminate progress dialog the user cannot dismiss, and streams apkDrivePath
     * into the Download folder in 4 KB chunks. It then opens the installer or shows a toast, and
     * finishes the activity either way.
     */
    class DownloadApkTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // Kept in the bar field so onPostExecute can dismiss it later.
                bar = new ProgressDialog(mContext);
                bar.setCancelable(false);
                bar.setMessage("Downloading...");
                bar.setIndeterminate(true);
                bar.setCanceledOnTouchOutside(false);
                bar.show();
            } catch (Exception ex) {

            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(apkDrivePath);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return Boolean.FALSE;
                }

                // download the file
                input = connection.getInputStream();

                output = new FileOutputStream(Environment
                        .getExternalStorageDirectory() + "/Download/" + ForceUpdateVersion + "kosh.apk");
                byte data[] = new byte[4096];
                // This local count hides the activity's count field inside this method.
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so
                        // this null is never unboxed there.
                        return null;
                    }
                    output.write(data, 0, count);
                }
                return Boolean.TRUE;

            } catch (Exception e) {

            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Reached only when an exception was thrown above, after the finally block has closed
            // both streams and the connection.
            return Boolean.FALSE;

        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // bar was created in onPreExecute on the same thread, so it is set by the time this
            // runs.
            bar.dismiss();
            if (result) {

                String LocalPath = Environment.getExternalStorageDirectory() + "/Download/" + ForceUpdateVersion + "kosh.apk";
                OpenNewVersion(LocalPath);

            } else {
                Toast.makeText(getApplicationContext(), "Apk not downloaded please check internet connection", Toast.LENGTH_SHORT).show();
            }
            // Finishes whether or not the download worked. On success the installer activity has
            // already been started.
            finish();

        }
    }

    /**
     * Reads the app label, sets the layout, and shows the stored institute name along with a
     * banner from the app's private directory if one exists. Permission is requested next, and the
     * flow continues in onRequestPermissionsResult. Any exception in this block leaves strU_name
     * and UnicClassName as empty strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(self.packageName, PackageManager.GET_META_DATA);
            applicationName = (String) packageManager.getApplicationLabel(info);
            setContentView(R.layout.activity_splash);
            TextView clasName = findViewById(R.id.uniqueClass);
            TextView splashschoolName = findViewById(R.id.className);
            ImageView splash_image = findViewById(R.id.logo);

            instituteAppName = PreferenceHelper.getStringValue(mContext, "instituteAppName");
            uniqueClassName = PreferenceHelper.getStringValue(mContext, "uniqueClassName");
            if (instituteAppName != null) {
                splashschoolName.setText(instituteAppName);
                clasName.setText(instituteAppName);
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("koshedutech", Context.MODE_PRIVATE);
                File profilePicpath = new File(directory, "loginBanner.png");
                if(profilePicpath.exists()) {
                    splash_image.setImageURI(Uri.fromFile(profilePicpath));
                    splash_image.setScaleType(ImageView.ScaleType.FIT_XY);

                }
            }

            requestForSpecificPermission();
            strU_name = PreferenceHelper.getStringValue(mContext, "U_name");
            UnicClassName = PreferenceHelper.getStringValue(mContext, "OTHER_UnicName");
            count = PreferenceHelper.getStringValue(mContext, "count");
            // Sets "weeksfalg" from the stored count. "1" gives "notification", while null, "2" or
            // any other value, such as "5", gives "firsttime".
            if (count != null && !count.equals("2")) {
                if (count.equals("1")) {
                    PreferenceHelper.setValue(Splash.this, "weeksfalg", "notification");
                } else {
                    PreferenceHelper.setValue(mContext, "weeksfalg", "firsttime");
                }
            } else {
                PreferenceHelper.setValue(mContext, "weeksfalg", "firsttime");
            }
            if (instituteAppName != null) {
                // Enables the component whose class name is the package name plus the stored
                // institute name. DONT_KILL_APP keeps the running process alive while the setting
                // changes.
                ComponentName componentName = new ComponentName(mContext, mContext.getPackageName() + "." + instituteAppName);
                mContext.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }

        } catch (Exception e) {
            strU_name = "";
            UnicClassName = "";
        }
    }

    /**
     * Only request code 101 is handled here, and only grantResults[0] (READ_PHONE_STATE) decides
     * the path. If it was granted, the method runs the version check when a network is available
     * or goes straight to login. If it was denied, a dialog appears where Yes asks again and No
     * closes the app. Any other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 101:
                try {
                    // An empty grantResults, for example when the request was interrupted, counts
                    // as denied and shows the dialog.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (CommonFunctions.isNetworkAvailableother(mContext)) {
                            getversioninfo();
                        } else {
                            ProceedToApp();
                        }

                    } else {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                        alertDialog.setTitle("Allow Permission");
                        alertDialog.setMessage("For accessing features of this application please click on allow option!!");
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                requestForSpecificPermission();
                            }
                        });

                        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    appDialog("Error In onRequestPermissionsResult() " + ex.getMessage());

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
