package com.priratec.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.priratec.ksa.saudiarabiaprayertimings.R;
import com.priratec.salah.prayertimes.MainActivity;

/**
 * Builds the single "check updated prayer times" notification.
 */
public final class NotificationHelper {

    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private CharSequence title;
    /**
     * Fixed id, so showing again replaces the earlier notification instead of stacking.
     */
    private int notificationId = 11;
    private Notification notification;
    private Context context;

    public NotificationHelper(Context context) {
        super();
        this.context = context;
    }

    public final void show() {

        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        title = "UAE Prayer Timings";

        // When user tap the notification
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTIF", "yes");
        // Request code 0 and no flags: an existing matching PendingIntent is reused with its
        // original extras.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Notification Sound
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        //Build the notification
        notification = new NotificationCompat.Builder(context)

                // set notification title
                .setContentTitle(title)

                // set notification text
                .setContentText("Check updated prayer times now.")

                // set pending intent to start activity when notification is tapped
                .setContentIntent(pendingIntent)

                // Set the sound
                .setSound(alarmSound)

                // set ticker text
                .setTicker("UAE Prayer Timings")

                // Cancel notification when tapped
                .setAutoCancel(true)

                // use the default lights
                .setDefaults(Notification.DEFAULT_LIGHTS)

                // add notification button
                .addAction(0, "View", pendingIntent)

                // set small icon for notification
                .setSmallIcon(R.drawable.notification_icon)

                // build notification
                .build();

        // display notification
        notificationManager.notify(notificationId, notification);
    }
}
