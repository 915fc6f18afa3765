/*
 * Turns a push message into an auto-cancelling notification with its title and content and the
 * app's logo drawable as small icon, on a fixed channel from Android O on.
 */
package com.lormebex.sdk.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.lormebex.sdk.bean.PushMessage;

/**
 * Builds the notification of a push message.
 */
public class NotificationBuilder {
    private static final String CHANNEL_ID = "gump_push";

    public Notification build(Context context, PushMessage msg) {
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating an existing channel again has no
        // effect, so this can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // ResourceLookup gives 0 when the app has no drawable named logo.
        return builder.setSmallIcon(ResourceLookup.getDrawable(context, "logo"))
                .setContentTitle(msg.title)
                .setContentText(msg.content)
                .setAutoCancel(true)
                .build();
    }
}
