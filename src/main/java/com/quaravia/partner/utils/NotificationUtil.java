/*
 * Posts high-priority notifications on one channel under a single fixed id, so each call replaces
 * the one shown before. clearNotifications removes every notification the app has posted. On
 * Android O and later the channel is registered again on each send before posting.
 */
package com.quaravia.partner.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quaravia.partner.R;

/**
 * Posts and clears the app's trip notifications.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "trip_updates";
    private static final String CHANNEL_NAME = "Trip updates";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Tapping the notification opens the given intent. A newer notification replaces the
     * previous one.
     */
    public static void sendNotification(Context context, Intent intent, String title, String body) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            // Creating a channel that already exists does not change its settings, so repeating
            // this on every call is harmless.
            manager.createNotificationChannel(channel);
        }

        // With request code 0, UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this intent's. FLAG_IMMUTABLE only exists from M onwards.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_car_map)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Cancels all of this app's notifications, not only the one posted under
            // NOTIFICATION_ID.
            manager.cancelAll();
        }
    }
}
