/*
 * Tests of the Settings screen. The distance and volume radio buttons write "distance_unit" and
 * "volume_unit" into the "names" preferences as soon as they are clicked, and the dashboard lists
 * then use those units. The currency is typed in and saved only by its save button, and the mail
 * entry opens a mailto view.
 */
package com.selrazo.mymotorbike;

import static com.selrazo.mymotorbike.Fixture.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences names() {
        return app().getSharedPreferences("names", 0);
    }

    @Test
    public void unitsAreSavedWhenCheckedAndShownInTheLogs() {
        addBike("KA01", "Honda", "CB350");
        Robolectric.setupActivity(bike_page.class);
        // The rows are inserted after bike_page has created the tables: fuel with amount 30,
        // litres "12" and KM 1500, and service with km 3000.
        db("KA01").execSQL("INSERT INTO fuelLog VALUES(1, 't', 30, '12', 1500, 0, 0, 0, 0)");
        db("KA01").execSQL("INSERT INTO serviceLog VALUES(1, 't', 'Oil', '', 3000, 0, 0, 0, 0)");
        Settings settings = openFromDashboard(R.id.settings, Settings.class);
        // radioButton2 and radioButton5 are the ones checked before any unit is changed.
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButton2)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButton5)).isChecked());
        click(settings, R.id.radioButton3);
        click(settings, R.id.radioButton4);
        assertEquals("mi.", names().getString("distance_unit", ""));
        assertEquals("gal.", names().getString("volume_unit", ""));

        bike_page page = Robolectric.setupActivity(bike_page.class);
        RecyclerView fuel = (RecyclerView) page.findViewById(R.id.recycler_fuel);
        // The saved units replace L and km in both lists.
        assertEquals("12 gal. - 30.0 $", rowText(fuel, 0, R.id.fill));
        assertEquals("1500.0 mi.", rowText(fuel, 0, R.id.fill_kms));
        RecyclerView service = (RecyclerView) page.findViewById(R.id.recycler_service);
        assertEquals("3000 mi.", rowText(service, 0, R.id.textView14));

        // Reopening the screen shows the saved choices checked, so the screen reads them back from
        // the preferences.
        settings = openFromDashboard(R.id.settings, Settings.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButton3)).isChecked());
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButton4)).isChecked());
    }

    @Test
    public void currencyIsSavedBySaveWhichHidesUntilTheTextChanges() {
        addBike("KA01", "Honda", "CB350");
        Settings settings = openFromDashboard(R.id.settings, Settings.class);
        assertEquals("$", text(settings, R.id.editText18));
        // The save button stays hidden until the currency text changes.
        assertFalse(shown(settings, R.id.button3));
        type(settings, R.id.editText18, "EUR");
        assertTrue(shown(settings, R.id.button3));
        // Typing alone writes nothing; the preference still falls back to "$".
        assertEquals("$", names().getString("money_unit", "$"));
        click(settings, R.id.button3);
        assertEquals("EUR", names().getString("money_unit", ""));
        assertFalse(shown(settings, R.id.button3));
    }

    @Test
    public void mailOpensAMailtoView() {
        addBike("KA01", "Honda", "CB350");
        Settings settings = openFromDashboard(R.id.settings, Settings.class);
        clickText(settings, "Mail the developer");
        Intent mail = next(settings);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
