package com.selrazo.mymotorbike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the tests: a user's bike, form filling and the pickers. */
final class Fixture {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Adds a bike through the AddBike screen, as a user does; it becomes the current bike. */
    static void addBike(String reg, String make, String model) {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddBike add = Robolectric.setupActivity(AddBike.class);
        type(add, R.id.editText8, reg);
        type(add, R.id.editText2, make);
        type(add, R.id.editText, model);
        click(add, R.id.button2);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks the view that shows this text, for the buttons that have no id. */
    static void clickText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Picks a date in the date picker that is showing and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a time in the time picker that is showing and confirms it. */
    static void pickTime(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen from the dashboard's menu, as a user does. */
    static <T extends Activity> T openFromDashboard(int item, Class<T> screen) {
        bike_page page = Robolectric.setupActivity(bike_page.class);
        shadowOf(page).clickMenuItem(item);
        Intent open = next(page);
        assertEquals(screen.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, with its request code when started for a result. */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static SQLiteDatabase db(String name) {
        return app().openOrCreateDatabase(name, 0, null);
    }

    static Cursor rows(String db, String sql) {
        Cursor c = db(db).rawQuery(sql, null);
        c.moveToFirst();
        return c;
    }
}
