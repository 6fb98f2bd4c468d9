/*
 * Robolectric tests of one bike's fuel log. Each test fills in the add fuel screen, saves it, and
 * then reads the result back in two ways: through SQL on the "KA01" database, and through the fuel
 * list on a freshly started bike_page. The @Before method adds the bike, so every rows query opens
 * that bike's database. The reminder tests share addReminder, which saves an entry with an alarm
 * and returns the expected trigger time. They then compare that time with the alarm manager
 * shadow, the stored alarTime column and the list row.
 */
package com.selrazo.mymotorbike;

import static com.selrazo.mymotorbike.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FuelTest {

    @Before
    public void aBike() {
        // Runs before every test. The same "KA01" string is later passed to rows as the database
        // to query.
        addBike("KA01", "Honda", "CB350");
    }

    /**
     * Only finds the list after setupActivity has inflated the page's layout.
     */
    private static RecyclerView fuelList(bike_page page) {
        return (RecyclerView) page.findViewById(R.id.recycler_fuel);
    }

    /** Saves a fuel entry with a reminder at 18:30 on the 20th of next month. */
    private static Calendar addReminder() {
        add_fuel_dialog add = openFromDashboard(R.id.add_fuel, add_fuel_dialog.class);
        type(add, R.id.editText12, "10");
        // imageButton6 opens the reminder panel. The two asserts check that relative5 appears and
        // relative4 is hidden while it is open.
        click(add, R.id.imageButton6);
        assertTrue(shown(add, R.id.relative5));
        assertFalse(shown(add, R.id.relative4)); // the ad area
        Calendar at = Calendar.getInstance();
        // The month is added before the day is set. From 31 January, add gives 28 or 29 February,
        // and setting the day then lands on 20 February, never in March.
        at.add(Calendar.MONTH, 1);
        at.set(Calendar.DAY_OF_MONTH, 20);
        click(add, R.id.editText25);
        // pickDate is given Calendar's zero-based month, the same value at.get(MONTH) returns.
        pickDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), 20);
        click(add, R.id.editText26);
        pickTime(18, 30);
        click(add, R.id.button5);
        // The time fields are set after picking so the returned calendar matches the picked time.
        // Milliseconds keep their current value, which is why callers compare at whole seconds.
        at.set(Calendar.HOUR_OF_DAY, 18);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        return at;
    }

    @Test
    public void fuelEntryIsSavedAndListed() {
        add_fuel_dialog add = openFromDashboard(R.id.add_fuel, add_fuel_dialog.class);
        type(add, R.id.editText12, "12");
        type(add, R.id.editText13, "30");
        type(add, R.id.editText14, "1500");
        ((CheckBox) add.findViewById(R.id.checkBox_mil)).setChecked(true);
        // textView8 opens the entry date picker. The 3 June 2024 picked here shows up later as
        // "03-Jun-2024".
        click(add, R.id.textView8);
        pickDate(2024, Calendar.JUNE, 3);
        click(add, R.id.button5);
        assertEquals("Added fuel entry!", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // rows returns a cursor already on its first row, as the direct getFloat call needs. The
        // date column is selected but not checked.
        Cursor row = rows("KA01", "SELECT amount, litres, KM, mil, alarm, date FROM fuelLog");
        assertEquals(1, row.getCount());
        // Amount 30 read as a float prints "30.0", and litres come back as the typed text "12".
        // The checked box gives mil 1, and alarm is 0 because no reminder panel was opened.
        assertEquals("30.0 12 1500 1 0", row.getFloat(0) + " " + row.getString(1) + " " + row.getInt(2) + " "
                + row.getInt(3) + " " + row.getInt(4));
        bike_page page = Robolectric.setupActivity(bike_page.class);
        RecyclerView list = fuelList(page);
        assertEquals(1, list.getAdapter().getItemCount());
        // The default units appear here: litres as L and money as $.
        assertEquals("12 L - 30.0 $", rowText(list, 0, R.id.fill));
        assertEquals("1500.0 km.", rowText(list, 0, R.id.fill_kms));
        // Only the date part is fixed, because the time after "at" depends on when the test runs.
        assertTrue(rowText(list, 0, R.id.filldate).startsWith("03-Jun-2024 at "));
    }

    @Test
    public void fuelEntryNeedsVolumeOrAmount() {
        add_fuel_dialog add = openFromDashboard(R.id.add_fuel, add_fuel_dialog.class);
        // Only the odometer is filled, so neither litres nor amount is given.
        type(add, R.id.editText14, "1500");
        click(add, R.id.button5);
        assertEquals("Please enter at least 1 value", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("KA01", "SELECT * FROM fuelLog").getCount());
        // The refused save leaves the dialog open instead of finishing it.
        assertFalse(add.isFinishing());
    }

    @Test
    public void reminderIsScheduledAndListedAsPending() {
        Calendar at = addReminder();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Seconds are compared because the expected calendar keeps the current milliseconds.
        assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(reminderNotification.class.getName(), fire.getComponent().getClassName());
        // The first reminder gets notification id 1, and the "notifs" counter in the "names"
        // preferences is left at that same 1.
        assertEquals(1, fire.getIntExtra("notification-id", 0));
        assertEquals("fuelLog", fire.getStringExtra("table"));
        assertEquals(1, app().getSharedPreferences("names", 0).getInt("notifs", 0));
        Cursor row = rows("KA01", "SELECT alarm, alarTime, notif FROM fuelLog");
        assertEquals(1, row.getInt(0));
        // The stored alarTime equals the scheduled trigger to the millisecond.
        assertEquals(alarm.triggerAtTime, row.getLong(1));
        assertEquals(1, row.getInt(2));

        RecyclerView list = fuelList(Robolectric.setupActivity(bike_page.class));
        // While a reminder is pending, the kms slot of the row shows the reminder time, with a
        // two-digit year.
        assertEquals(android.text.format.DateFormat.format("dd-MMM-yy", at) + " at 18:30", rowText(list, 0, R.id.fill_kms));
    }

    @Test
    public void closingTheReminderPanelSavesAPlainEntry() {
        add_fuel_dialog add = openFromDashboard(R.id.add_fuel, add_fuel_dialog.class);
        type(add, R.id.editText13, "25");
        click(add, R.id.imageButton6);
        // imageButton7 closes the panel and brings relative4 back. The save after it must store no
        // alarm and schedule nothing.
        click(add, R.id.imageButton7);
        assertTrue(shown(add, R.id.relative4));
        click(add, R.id.button5);
        assertEquals(0, rows("KA01", "SELECT alarm FROM fuelLog").getInt(0));
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void editButtonDeletesAPlainEntryAfterConfirming() {
        add_fuel_dialog add = openFromDashboard(R.id.add_fuel, add_fuel_dialog.class);
        type(add, R.id.editText12, "12");
        click(add, R.id.button5);
        bike_page page = Robolectric.setupActivity(bike_page.class);
        RecyclerView list = fuelList(page);
        // On a plain entry the edit button asks for confirmation before deleting.
        list.getChildAt(0).findViewById(R.id.editButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the dialog button run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("KA01", "SELECT * FROM fuelLog").getCount());
        // The list fetched before the delete is checked, so the adapter already shown has to drop
        // the row.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aPendingReminderOpensNotifTicker() {
        addReminder();
        long alarTime = rows("KA01", "SELECT alarTime FROM fuelLog").getLong(0);
        bike_page page = Robolectric.setupActivity(bike_page.class);
        View row = fuelList(page).getChildAt(0);

        // On a pending reminder the edit button opens notifTicker directly instead of a
        // confirmation.
        row.findViewById(R.id.editButton).performClick();
        Intent tick = next(page);
        assertEquals(notifTicker.class.getName(), tick.getComponent().getClassName());
        assertEquals("fuelLog", tick.getStringExtra("table"));
        assertEquals(alarTime, tick.getLongExtra("alarmTime", 0));
        assertEquals(1, tick.getIntExtra("id", 0));
        // The default passed is true, so this only passes if the extra was really put as false.
        assertFalse(tick.getBooleanExtra("widget", true));

        row.performClick();
        // A tap on the row itself is checked as a start for result, with request code 1.
        ShadowActivity.IntentForResult fromRow = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(notifTicker.class.getName(), fromRow.intent.getComponent().getClassName());
        assertEquals(1, fromRow.requestCode);
    }
}
