/*
 * Handles the alarm broadcasts scheduled in onBootNotifs and posts an ongoing notification titled
 * from the table extra, with the stored text as its body. Tapping it opens notifTicker with the
 * same alarm time, table, details and id. The notification id is the reminder's notif value, so a
 * repeat alarm for the same reminder replaces its notification instead of adding a second one.
 */
package com.selrazo.mymotorbike;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class reminderNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Vibration pattern: wait 500 ms, then vibrate 200 ms.
        long[] v = {500, 200};

        String details = intent.getStringExtra("notification");
        String table = intent.getStringExtra("table");
        long time = intent.getLongExtra("time", 0);
        int id = intent.getIntExtra("notification-id", 0);
        String title;
        // Any table value other than fuelLog, including serviceLog, gets the service title.
        if (table.equals("fuelLog")) {title = "Refuel reminder";} else {title = "Service reminder";}

        Intent tick = new Intent(context,notifTicker.class);
        tick.putExtra("alarmTime",time);
        tick.putExtra("table",table);
        tick.putExtra("details",details);
        tick.putExtra("id",id);

        // The request code is the reminder's id, so FLAG_CANCEL_CURRENT replaces only this
        // reminder's own earlier tap intent, and other reminders still showing keep theirs.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, tick, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the notification is ongoing, the user cannot swipe it away, so tapping it is the
        // way to reach notifTicker.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(details)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(v)
                .setOngoing(true)
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon3);
            builder.setColor(Color.BLUE);
        } else{
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }

        // Posting with the same id as an earlier reminder replaces that notification.
        manager.notify(id, builder.build());

    }

}
