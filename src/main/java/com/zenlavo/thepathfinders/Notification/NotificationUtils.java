/*
 * Removes every notification this app has posted, through the system NotificationManager's
 * cancelAll.
 */
package com.zenlavo.thepathfinders.Notification;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
