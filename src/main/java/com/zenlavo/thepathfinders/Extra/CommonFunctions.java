/*
 * Static helpers that the app's screens share: they show toasts, switch the app locale, hold the
 * server base address, check whether a server answers over HTTP, and size views as a fraction of
 * the screen. The base address lives in the static url field. getUrl reads it and setUrl replaces
 * it, so isNetworkAvailableother probes whatever value the field holds at call time. Both
 * reachability checks first ask the connectivity service for an active, connected network and only
 * then send an HTTP request. They return true only for a 200 response.
 */
package com.zenlavo.thepathfinders.Extra;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class CommonFunctions {

    public static final String MESSAGE_MEDIA_TYPE_TEXT = "Text/text";
    public static final String MESSAGE_MEDIA_TYPE_VIDEO_MP4 = "Video/mp4";
    public static final String MESSAGE_MEDIA_TYPE_IMAGE_JPG = "Image/jpg";
    public static final String MESSAGE_MEDIA_TYPE_AUDIO_MP3 = "Audio/mp3";
    // the server address; the system property serverUrl points it elsewhere
    public static String url = System.getProperty("serverUrl", "http://203.0.113.10");
    /**
     * One MediaPlayer is created when the class loads and is shared by every caller through this
     * static field.
     */
    public static MediaPlayer myPlayer = new MediaPlayer();

    public static void showToast(Context context,String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to Toast.
        Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Behaves exactly like showToast.
     */
    public static void showtoast(Context context,String message) {
        Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a Locale from the given language code, makes it the process default and pushes it
     * into the application resources. The Configuration is blank apart from its locale. The second
     * update also passes the current display metrics.
     */
    public static void changeLanguage(Context context, String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);

        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        res.updateConfiguration(config, dm);
    }

    /**
     * Returns false when there is no connected network, when connecting takes longer than 4000 ms
     * or any other IOException occurs, or when the status is anything but 200. For example, a 404
     * from sUrl gives false.
     */
    public static boolean isNetworkAvailable(Context context, String sUrl) {
        // Retrieve the connectivity manager service
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check if the network is connected
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Ping the URL to see if it's reachable
            try {
                URL url = new URL(sUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(4000); // 4 seconds timeout
                // This permits every operation on the calling thread, so the blocking connect
                // below is not rejected by StrictMode. The policy stays in effect on that thread
                // after the method returns.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                connection.connect();
                // Successful connection
                boolean reachable = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
                connection.disconnect();
                return reachable;
            } catch (IOException e) {
                // Unsuccessful connection
                return false;
            }
        }
        // This is reached only when there is no active network or it is not connected.
        return false;
    }

    /**
     * Same check as isNetworkAvailable, but it targets the base address from getUrl and allows
     * 9000 ms to connect.
     */
    public static boolean isNetworkAvailableother(Context context) {
        // Retrieve the connectivity manager service
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check if the network is connected
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // Ping the URL to see if it's reachable
            try {
                URL url = new URL(getUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(9000); // 9 seconds timeout
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                connection.connect();
                // Successful connection
                boolean reachable = (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
                connection.disconnect();
                return reachable;
            } catch (IOException e) {
                // Unsuccessful connection
                return false;
            }
        }
        return false;
    }

    public static String getUrl() {
        return url;
    }

    /**
     * Every later getUrl call, and so every request built from it, uses the new address.
     */
    public static void setUrl(String url) {
        CommonFunctions.url = url;
    }

    /**
     * Returns 55% of the display width in pixels, rounded. For example, 1080 gives 594.
     */
    public static int getWidth(Context context, Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double widthFactor = 0.55;
        int width = (int) Math.round((displayMetrics.widthPixels) * widthFactor);
        return width;
    }

    /**
     * Returns 66% of the display height in pixels, rounded. For example, 1920 × 0.66 = 1267.2,
     * which rounds to 1267.
     */
    public static int getHeight(Context context, Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        double heightFactor = 0.66;
        int height = (int) Math.round((displayMetrics.heightPixels) * heightFactor);
        return height;
    }
}
