package com.zenlavo.thepathfinders.Extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class PreferenceHelper {
    public static final String Sport_PREF = "catering_pref";

    public static String getStringValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(Sport_PREF, Context.MODE_PRIVATE);

        return prefs.getString(key, null);
    }

    public static String getStringValueBitmap(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(Sport_PREF, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static int getIntValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                Sport_PREF, Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static void setValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Sport_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void setValuebitmap(Context context, String key, Bitmap value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Sport_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }

    public static void setValueint(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Sport_PREF, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

}
