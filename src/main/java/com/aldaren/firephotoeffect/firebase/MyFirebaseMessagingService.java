/*
 * Holds only a static helper: clearNotifications asks the system NotificationManager, got from the
 * given context, to cancel all of the app's notifications.
 */
package com.aldaren.firephotoeffect.firebase;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's side of push messaging.
 */
public class MyFirebaseMessagingService {

    /**
     * Clears every notification the app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
