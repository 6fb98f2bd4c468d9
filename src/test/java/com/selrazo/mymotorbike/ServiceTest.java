/*
 * Tests of the service log. They cover saving through add_service_dialog, the required title,
 * reminder scheduling from the stored notification counter, the dashboard list with its spent
 * total and period filter, and expanding and deleting rows. They also cover how the adapter
 * rebinds a reused holder. Rows come either from the dialog or from entry, which inserts directly
 * and so needs a bike_page started first to create the table.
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
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Before
    public void aBike() {
        addBike("KA01", "Honda", "CB350");
    }

    private static RecyclerView serviceList(bike_page page) {
        return (RecyclerView) page.findViewById(R.id.recycler_service);
    }

    /** A plain entry at noon, the given number of days ago. */
    private static void entry(String title, int daysAgo, float amount) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Only the hour is fixed at 12, which keeps the entry on its calendar day; minutes and
        // seconds keep their current values.
        at.set(Calendar.HOUR_OF_DAY, 12);
        db("KA01").execSQL("INSERT INTO serviceLog VALUES(?, '12:00:00', ?, 'oil', 100, ?, 0, 0, 0)",
                new Object[]{at.getTimeInMillis(), title, amount});
    }

    @Test
    public void serviceEntryIsSavedAndShown() {
        add_service_dialog add = openFromDashboard(R.id.add_service, add_service_dialog.class);
        type(add, R.id.serviceTitle, "Oil change");
        type(add, R.id.details, "10W40");
        type(add, R.id.editText10, "3000");
        type(add, R.id.editText15, "450");
        click(add, R.id.editText16);
        pickDate(2024, Calendar.MAY, 9);
        click(add, R.id.button6);
        assertEquals("Added service entry!", ShadowToast.getTextOfLatestToast());
        Cursor row = rows("KA01", "SELECT title, desc, km, amount, alarm FROM serviceLog");
        assertEquals("Oil change 10W40 3000 450.0 0", row.getString(0) + " " + row.getString(1) + " "
                + row.getInt(2) + " " + row.getFloat(3) + " " + row.getInt(4));

        bike_page page = Robolectric.setupActivity(bike_page.class);
        RecyclerView list = serviceList(page);
        assertEquals("Oil change", rowText(list, 0, R.id.textView13));
        assertTrue(rowText(list, 0, R.id.textView16).startsWith("09-May-2024 at "));
        assertEquals("3000 km.", rowText(list, 0, R.id.textView14));
        assertEquals("450.0 $", rowText(list, 0, R.id.textView10));
        // textView22 on the page shows the summed spend, here the single 450.0 entry.
        assertEquals("450.0 $", text(page, R.id.textView22));
    }

    @Test
    public void serviceEntryNeedsATitle() {
        add_service_dialog add = openFromDashboard(R.id.add_service, add_service_dialog.class);
        type(add, R.id.details, "10W40");
        click(add, R.id.button6);
        assertEquals("Title is required", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("KA01", "SELECT * FROM serviceLog").getCount());
    }

    @Test
    public void serviceReminderIsScheduledWithTheNextId() {
        // With the counter already at 4, the next reminder must take id 5, both in the intent and
        // in the notif column.
        app().getSharedPreferences("names", 0).edit().putInt("notifs", 4).commit();
        add_service_dialog add = openFromDashboard(R.id.add_service, add_service_dialog.class);
        type(add, R.id.serviceTitle, "Chain");
        click(add, R.id.imageButton2);
        // Opening the reminder panel with imageButton2 hides relative2.
        assertFalse(shown(add, R.id.relative2));
        click(add, R.id.editText27);
        pickDate(2030, Calendar.JANUARY, 5);
        click(add, R.id.editText28);
        pickTime(9, 15);
        click(add, R.id.button6);

        Calendar at = Calendar.getInstance();
        // Seconds are set to 0 but milliseconds are not, hence the comparison in whole seconds.
        at.set(2030, Calendar.JANUARY, 5, 9, 15, 0);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(5, fire.getIntExtra("notification-id", 0));
        assertEquals("serviceLog", fire.getStringExtra("table"));
        Cursor row = rows("KA01", "SELECT alarm, alarTime, notif FROM serviceLog");
        assertEquals(1, row.getInt(0));
        assertEquals(alarm.triggerAtTime, row.getLong(1));
        assertEquals(5, row.getInt(2));
    }

    @Test
    public void serviceLogListsNewestFirstAndFiltersTheTotal() {
        Robolectric.setupActivity(bike_page.class); // creates the table
        entry("Today", 0, 10);
        entry("Ten days ago", 10, 5);
        entry("Long ago", 2000, 20);
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_MONTH, -2000);
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        // This decides whether the ten-days-ago entry counts toward the current month's total.
        boolean sameMonth = tenDaysAgo.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);

        bike_page page = Robolectric.setupActivity(bike_page.class);
        RecyclerView list = serviceList(page);
        assertEquals("Today", rowText(list, 0, R.id.textView13));
        // Rows are listed newest first, so the 2000-day-old entry is at position 2.
        assertEquals("Long ago", rowText(list, 2, R.id.textView13));
        // The unfiltered total is 10 + 5 + 20 = 35.
        assertEquals("35.0 $", text(page, R.id.textView22));

        Spinner filter = (Spinner) page.findViewById(R.id.spinner_service);
        filter.setSelection(1);
        // Idling lets the spinner's selection handler run before the total is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.0 $", text(page, R.id.textView22));
        // Any active filter shows imageButton5, which resets the total.
        assertTrue(shown(page, R.id.imageButton5));
        filter.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Filter 2 gives 10 + 5 = 15 when ten days ago is still this month, otherwise 10.
        assertEquals((sameMonth ? "15.0" : "10.0") + " $", text(page, R.id.textView22));
        filter.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        pickDate(longAgo.get(Calendar.YEAR), longAgo.get(Calendar.MONTH), 1);
        // Picking the 1st of the long-ago entry's month leaves the total at 20.0, that entry's
        // amount alone.
        assertEquals("20.0 $", text(page, R.id.textView22));

        click(page, R.id.imageButton5);
        assertEquals("35.0 $", text(page, R.id.textView22));
        assertFalse(shown(page, R.id.imageButton5));
    }

    @Test
    public void plainEntryTogglesItsDescriptionAndIsDeletedAfterConfirming() {
        Robolectric.setupActivity(bike_page.class);
        entry("Oil change", 1, 10);
        RecyclerView list = serviceList(Robolectric.setupActivity(bike_page.class));
        View row = list.getChildAt(0);
        TextView desc = (TextView) row.findViewById(R.id.textView15);
        // Each tap on a plain row flips the description textView15 between shown and gone.
        row.performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        row.performClick();
        assertEquals(View.GONE, desc.getVisibility());

        // For a plain row, imageButton3 asks to confirm a delete.
        row.findViewById(R.id.imageButton3).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows("KA01", "SELECT * FROM serviceLog").getCount());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnReminderIconAndKm() {
        bike_page page = Robolectric.setupActivity(bike_page.class);
        // The first holder is a reminder with km 0; the second is a plain entry with km 100.
        service_recycler_adapter adapter = new service_recycler_adapter(Arrays.asList(
                new bikes_viewholder(1, "t", "Chain", "", 0, 0, 1, 1893456000000L, 3, page),
                new bikes_viewholder(1, "t", "Oil", "", 100, 0, 0, 0, 0, page)));
        service_recycler_adapter.MyViewHolder row = adapter.createViewHolder(serviceList(page), 0);
        adapter.bindViewHolder(row, 0);
        // Binding one holder to the plain row and back again checks that each bind resets the
        // reminder icon and the km text instead of keeping the previous row's values.
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.rem.getVisibility());
        adapter.bindViewHolder(row, 0);
        assertEquals("", row.km.getText().toString());
    }

    @Test
    public void aReminderOpensNotifTicker() {
        Robolectric.setupActivity(bike_page.class);
        db("KA01").execSQL("INSERT INTO serviceLog VALUES(1, '12:00:00', 'Chain', '', 0, 0, 1, 1893456000000, 3)");
        bike_page page = Robolectric.setupActivity(bike_page.class);
        View row = serviceList(page).getChildAt(0);

        // For a reminder row, imageButton3 opens notifTicker for result; the null dialog check
        // shows no confirmation is shown.
        row.findViewById(R.id.imageButton3).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(notifTicker.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("serviceLog", edit.intent.getStringExtra("table"));
        assertEquals(1893456000000L, edit.intent.getLongExtra("alarmTime", 0));
        assertEquals(3, edit.intent.getIntExtra("id", 0));
        assertNull(ShadowAlertDialog.getLatestDialog());

        row.performClick();
        assertEquals(notifTicker.class.getName(), next(page).getComponent().getClassName());
    }
}
