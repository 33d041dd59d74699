/*
 * Puts the service in the foreground as soon as it is created and shows one ongoing,
 * low-importance notification titled with the app's label; onBind returns null, so it offers no
 * binder.
 */
package com.belvilor.gsgz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the app's process in the foreground while it runs, with one ongoing notification.
 */
public class LiveService extends Service {

    private static final String CHANNEL_ID = "live_service";
    /**
     * startForeground rejects an id of 0, and AppShellTest checks that the recorded id is
     * non-zero.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // From Android O the builder needs a channel id, so the channel is created first; older
        // versions take no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "LiveService", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
