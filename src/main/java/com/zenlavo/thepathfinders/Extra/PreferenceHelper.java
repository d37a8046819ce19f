/*
 * Stores and reads strings, ints and bitmaps in one private SharedPreferences file named by
 * PREF_NAME. Bitmaps are saved as PNG bytes encoded to Base64 text, so getStringValueBitmap hands
 * back that text and callers must decode it themselves. Each setter commits synchronously.
 */
package com.zenlavo.thepathfinders.Extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class PreferenceHelper {
    public static final String PREF_NAME = "catering_pref";

    public static String getStringValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // A key that was never set gives null.
        return prefs.getString(key, null);
    }

    public static String getStringValueBitmap(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        // A missing key gives 0, so it cannot be told apart from a stored 0.
        return prefs.getInt(key, 0);
    }

    public static void setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, which blocks the calling thread.
        editor.commit();
    }

    public static void setValuebitmap(Context context, String key, Bitmap value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        value.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Base64.DEFAULT wraps long output with line breaks, and decoding must accept them.
        editor.putString(key, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        editor.commit();
    }

    public static void setValueint(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
