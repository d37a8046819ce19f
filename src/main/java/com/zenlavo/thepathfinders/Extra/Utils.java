/*
 * Shows a modal alert with a title, a message and an OK button. The OK button's listener is null,
 * so tapping it only dismisses the dialog.
 */
package com.zenlavo.thepathfinders.Extra;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class Utils {

    public static void ShowAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }
}
