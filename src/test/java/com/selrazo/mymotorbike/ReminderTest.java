/*
 * Follows a reminder from its alarm, to the notification, to the notifTicker screen that acts on
 * it. fireFuelReminder saves a fuel entry with a reminder, sends the scheduled alarm's
 * PendingIntent and idles the main looper so notification 1 is posted; tickerFor opens notifTicker
 * with the intent stored in that notification. Service reminders are set up either by inserting
 * serviceLog rows by hand or by broadcasting to reminderNotification with the table, notification,
 * notification-id and time extras. The boot tests send ACTION_BOOT_COMPLETED and count the alarms
 * set again.
 */
package com.selrazo.mymotorbike;

import static com.selrazo.mymotorbike.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * A fixed trigger time in epoch milliseconds, used for hand-inserted reminder rows and
     * broadcasts.
     */
    private static final long AT = 1893456000000L;

    @Before
    public void aBike() {
        addBike("KA01", "Honda", "CB350");
        // Without this start, the direct inserts below would find no tables.
        Robolectric.setupActivity(bike_page.class); // the pages create the tables
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Schedules a fuel reminder through the add fuel screen and lets its alarm go off. */
    private static Notification fireFuelReminder() throws Exception {
        // The screen is started on its own here, not opened from the dashboard.
        add_fuel_dialog add = Robolectric.setupActivity(add_fuel_dialog.class);
        type(add, R.id.editText12, "10");
        type(add, R.id.editText13, "25");
        click(add, R.id.imageButton6);
        click(add, R.id.button5);
        // Sending the PendingIntent delivers the alarm's broadcast. Idling the looper lets the
        // receiver run and post the notification.
        alarms().getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications()).getNotification(1);
    }

    private static notifTicker tickerFor(Notification shown) {
        // The ticker is built from the notification's own saved intent, so it gets the same extras
        // a tap would deliver.
        return Robolectric.buildActivity(notifTicker.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
    }

    @Test
    public void aDueReminderPostsAnOngoingNotificationThatOpensIt() throws Exception {
        Notification shown = fireFuelReminder();
        assertEquals("Refuel reminder", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text joins the litres "10" and the amount 25, each followed by its unit.
        assertEquals("Refuel for 10L 25$", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ongoing flag keeps the notification from being swiped away.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tick = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(notifTicker.class.getName(), tick.getComponent().getClassName());
        assertEquals("fuelLog", tick.getStringExtra("table"));
        assertEquals(rows("KA01", "SELECT alarTime FROM fuelLog").getLong(0), tick.getLongExtra("alarmTime", 0));
        assertEquals(1, tick.getIntExtra("id", 0));
    }

    @Test
    public void aServiceReminderIsTitledSo() {
        // A service reminder is fired by hand with id 7 and a two-line text.
        Intent due = new Intent(app(), reminderNotification.class).putExtra("table", "serviceLog")
                .putExtra("notification", "Chain\nlube").putExtra("notification-id", 7).putExtra("time", AT);
        app().sendBroadcast(due);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications()).getNotification(7);
        // The "serviceLog" table extra is what gives the title "Service reminder" in place of
        // "Refuel reminder".
        assertEquals("Service reminder", shown.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aLaterReminderLeavesAnEarlierOneOpenable() throws Exception {
        Notification first = fireFuelReminder();
        app().sendBroadcast(new Intent(app(), reminderNotification.class).putExtra("table", "serviceLog")
                .putExtra("notification", "Chain").putExtra("notification-id", 7).putExtra("time", AT));
        shadowOf(Looper.getMainLooper()).idle();
        // Posting notification 7 must not cancel notification 1's content intent, which still
        // carries id 1.
        assertFalse(shadowOf(first.contentIntent).isCanceled());
        assertEquals(1, shadowOf(first.contentIntent).getSavedIntent().getIntExtra("id", 0));
    }

    @Test
    public void snoozeMovesTheReminderOnAndSetsItsAlarmAgain() throws Exception {
        notifTicker ticker = tickerFor(fireFuelReminder());
        long was = rows("KA01", "SELECT alarTime FROM fuelLog").getLong(0);
        // editText30 holds the snooze amount and starts at "1". radioButton7 picks snooze, and
        // button10 raises the amount by one.
        assertEquals("1", text(ticker, R.id.editText30));
        click(ticker, R.id.radioButton7);
        click(ticker, R.id.button10);
        assertEquals("2", text(ticker, R.id.editText30));
        click(ticker, R.id.button9);
        long now = rows("KA01", "SELECT alarTime FROM fuelLog").getLong(0);
        // With 2 in the field the stored time moves on by 2 × 3600 × 1000 = 7,200,000 ms.
        assertEquals(was + 2 * 3600 * 1000, now);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        // The newest scheduled alarm fires at the updated alarTime.
        assertEquals(now, set.get(set.size() - 1).triggerAtTime);
        assertTrue(ticker.isFinishing());
    }

    @Test
    public void deleteFromTheNotificationRemovesTheRowAndTheNotification() throws Exception {
        notifTicker ticker = tickerFor(fireFuelReminder());
        // relative7 is shown when the ticker comes from a notification. The list-opened case at
        // the end of the file checks that it stays hidden.
        assertTrue(shown(ticker, R.id.relative7));
        click(ticker, R.id.radioButton6);
        click(ticker, R.id.button9);
        assertEquals(0, rows("KA01", "SELECT * FROM fuelLog").getCount());
        assertNull(shadowOf(notifications()).getNotification(1));
        // After deleting from a notification, the ticker opens bike_page.
        assertEquals(bike_page.class.getName(), next(ticker).getComponent().getClassName());
    }

    @Test
    public void keepMarksAFuelReminderDoneWithOdometerAndAir() throws Exception {
        notifTicker ticker = tickerFor(fireFuelReminder());
        // radioButton keeps the entry as done. For fuel it shows checkBox and hides the amount
        // field editText31.
        click(ticker, R.id.radioButton);
        assertTrue(shown(ticker, R.id.checkBox));
        assertFalse(shown(ticker, R.id.editText31));
        type(ticker, R.id.editText29, "1600");
        ((CheckBox) ticker.findViewById(R.id.checkBox)).setChecked(true);
        click(ticker, R.id.button9);
        Cursor row = rows("KA01", "SELECT alarm, KM, mil FROM fuelLog");
        // Keeping clears the alarm flag to 0 and stores odometer 1600 and mil 1 from the checked
        // box.
        assertEquals("0 1600 1", row.getInt(0) + " " + row.getInt(1) + " " + row.getInt(2));
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void keepMarksAServiceReminderDoneWithOdometerAndAmount() {
        // Values follow the table's column order: alarm flag 1, alarTime AT and notification id 3.
        db("KA01").execSQL("INSERT INTO serviceLog VALUES(1, '12:00:00', 'Chain', '', 0, 0, 1, " + AT + ", 3)");
        Intent open = new Intent(app(), notifTicker.class).putExtra("widget", false)
                .putExtra("table", "serviceLog").putExtra("alarmTime", AT).putExtra("id", 3);
        notifTicker ticker = Robolectric.buildActivity(notifTicker.class, open).setup().get();
        while (next(ticker) != null) ; // what earlier screens opened
        click(ticker, R.id.radioButton);
        // For a service reminder the keep choice shows the amount field as well.
        assertTrue(shown(ticker, R.id.editText31));
        type(ticker, R.id.editText29, "5200");
        type(ticker, R.id.editText31, "300.5");
        click(ticker, R.id.button9);
        Cursor row = rows("KA01", "SELECT alarm, km, amount FROM serviceLog");
        assertEquals("0 5200 300.5", row.getInt(0) + " " + row.getInt(1) + " " + row.getFloat(2));
        // Keeping a list-opened service reminder starts no further screen.
        assertNull(next(ticker));
    }

    @Test
    public void deleteFromAListCancelsThePendingAlarm() {
        add_fuel_dialog add = Robolectric.setupActivity(add_fuel_dialog.class);
        type(add, R.id.editText12, "10");
        click(add, R.id.imageButton6);
        click(add, R.id.button5);
        long at = rows("KA01", "SELECT alarTime FROM fuelLog").getLong(0);
        Intent open = new Intent(app(), notifTicker.class).putExtra("widget", false)
                .putExtra("table", "fuelLog").putExtra("alarmTime", at).putExtra("id", 1);
        notifTicker ticker = Robolectric.buildActivity(notifTicker.class, open).setup().get();
        assertFalse(shown(ticker, R.id.relative7));
        click(ticker, R.id.radioButton6);
        click(ticker, R.id.button9);
        assertEquals(0, rows("KA01", "SELECT * FROM fuelLog").getCount());
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
        // null means the alarm with request code 1 was cancelled.
        assertNull(PendingIntent.getBroadcast(app(), 1, new Intent(app(), reminderNotification.class),
                PendingIntent.FLAG_NO_CREATE));
    }

    @Test
    public void rebootSetsTheFlaggedRemindersAgain() {
        // Of the three rows, only the first and third have the alarm flag 1, so exactly two alarms
        // should be set again.
        db("KA01").execSQL("INSERT INTO serviceLog VALUES(1, 't', 'Chain', 'lube', 0, 0, 1, " + AT + ", 3)");
        db("KA01").execSQL("INSERT INTO serviceLog VALUES(1, 't', 'Done', '', 0, 0, 0, " + (AT + 5) + ", 4)");
        db("KA01").execSQL("INSERT INTO fuelLog VALUES(1, 't', 25, '10', 0, 0, 1, " + (AT + 9) + ", 5)");
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        // The next alarm is the earliest one: AT comes before AT + 9, so it is the service
        // reminder with id 3.
        Intent service = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Chain\nlube", service.getStringExtra("notification"));
        assertEquals(3, service.getIntExtra("notification-id", 0));
    }

    @Test
    public void rebootWithoutACurrentBikeSetsNothing() {
        db("KA01").execSQL("INSERT INTO serviceLog VALUES(1, 't', 'Chain', 'lube', 0, 0, 1, " + AT + ", 3)");
        // With "curr_bike" removed, the flagged row is left unscheduled.
        app().getSharedPreferences("names", 0).edit().remove("curr_bike").commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
