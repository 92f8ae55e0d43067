/*
 * Posts a notification on the "push" channel, creating that channel first on API 26 and above,
 * with a pending intent that opens the given intent and dismisses the notification when tapped.
 */
package com.seltarix.icm.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/** A notification that opens intent when tapped. */
public class NotificationUtil {
    private static final String CHANNEL = "push";
    /**
     * Incremented before each notify, so ids start at 1 and each call posts a new notification
     * instead of replacing the previous one.
     */
    private static int id;

    public static void showNotification(Context context, String title, String content, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new android.app.NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // All calls use request code 0 with FLAG_UPDATE_CURRENT, so for intents that differ only
        // in extras, the newest extras replace those of notifications already shown.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nm.notify(++id, new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(content).setContentIntent(pi).setAutoCancel(true).build());
    }
}
