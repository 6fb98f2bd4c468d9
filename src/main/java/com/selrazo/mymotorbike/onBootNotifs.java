/*
 * After the device finishes booting, re-registers a wake-up alarm for each serviceLog and fuelLog
 * row flagged alarm = 1 in the current bike's database. Each alarm later sends a broadcast to
 * reminderNotification, carrying the row's notif id, its table, its alarm time and its text. The
 * database is named by the curr_bike preference, and nothing is scheduled when that preference is
 * empty.
 */
package com.selrazo.mymotorbike;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class onBootNotifs extends BroadcastReceiver {

    SQLiteDatabase bikedb;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast whose action is not boot-completed is ignored.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            SharedPreferences names = context.getSharedPreferences("names", Context.MODE_PRIVATE);
            String registerer = names.getString("curr_bike", "");
            // The preference defaults to an empty string, so an empty value means no bike has been
            // chosen and no database is opened.
            if (!registerer.equals("")){
                bikedb = context.openOrCreateDatabase(registerer,Context.MODE_PRIVATE,null);
                // Both tables are created first so that the two SELECTs below run even on a
                // database that has never been written.
                bikedb.execSQL("CREATE TABLE IF NOT EXISTS serviceLog(date UNSIGNEDINT, time VARCHAR, title VARCHAR, desc VARCHAR, km INTEGER, amount FLOAT, alarm INTEGER, alarTime UNSIGNEDINT, notif INTEGER);");
                bikedb.execSQL("CREATE TABLE IF NOT EXISTS fuelLog(date UNSIGNEDINT, time VARCHAR, amount FLOAT, litres VARCHAR, KM INTEGER, mil INTEGER, alarm INTEGER, alarTime UNSIGNEDINT, notif INTEGER);");

                Cursor cur = bikedb.rawQuery("SELECT title,desc,alarTime,notif FROM serviceLog WHERE alarm = 1", null);
                while (cur.moveToNext()) {
                    Intent noti = new Intent(context, reminderNotification.class);
                    noti.putExtra("notification-id", cur.getInt(cur.getColumnIndex("notif")));
                    noti.putExtra("table", "serviceLog");
                    noti.putExtra("time", cur.getLong(cur.getColumnIndex("alarTime")));
                    noti.putExtra("notification", cur.getString(cur.getColumnIndex("title")) + "\n" + cur.getString(cur.getColumnIndex("desc")));
                    // The request code is the row's notif value, so each reminder gets its own
                    // PendingIntent. Two rows with the same notif value, even from different
                    // tables, share one PendingIntent. The later row's extras and alarm then
                    // replace the earlier one's.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, cur.getInt(cur.getColumnIndex("notif")), noti, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // alarTime is a wall-clock time in milliseconds, which is why RTC_WAKEUP is
                    // used.
                    manager.set(AlarmManager.RTC_WAKEUP, cur.getLong(cur.getColumnIndex("alarTime")), pendingIntent);
                }

                cur.close();
                cur = bikedb.rawQuery("SELECT amount,litres,alarTime,notif FROM fuelLog WHERE alarm = 1", null);
                while (cur.moveToNext()) {
                    Intent noti = new Intent(context, reminderNotification.class);
                    noti.putExtra("notification-id", cur.getInt(cur.getColumnIndex("notif")));
                    noti.putExtra("table", "fuelLog");
                    noti.putExtra("time", cur.getLong(cur.getColumnIndex("alarTime")));
                    // For fuel reminders the body is the amount and the litres, read as strings,
                    // on two lines.
                    noti.putExtra("notification", cur.getString(cur.getColumnIndex("amount")) + "\n" + cur.getString(cur.getColumnIndex("litres")));
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, cur.getInt(cur.getColumnIndex("notif")), noti, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    manager.set(AlarmManager.RTC_WAKEUP, cur.getLong(cur.getColumnIndex("alarTime")), pendingIntent);
                }
                cur.close();
                // The cursor and database are closed before returning, since the receiver holds no
                // state between broadcasts.
                bikedb.close();
            }
        }
    }
}
