/*
 * Covers MainActivity's three launch routes, chosen by whether a bike exists and whether the
 * "names" preferences hold "curr_bike". Each test sets that state up, starts MainActivity, and
 * checks the next started activity and whether MainActivity finishes.
 */
package com.selrazo.mymotorbike;

import static com.selrazo.mymotorbike.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void noBikeOpensAddBike() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddBike.class.getName(), next.getComponent().getClassName());
        assertEquals("Please add a vehicle to start managing it", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        // Start-up creates a ".nomedia" file in the "My Motors" folder on external storage, even
        // before any bike exists.
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/My Motors/.nomedia").exists());
        // The Bikelist table in bikelistdb is queryable and has no rows.
        assertEquals(0, rows("bikelistdb", "SELECT * FROM Bikelist").getCount());
    }

    @Test
    public void bikesButNoCurrentBikeOpenTheListOverTheStartScreen() {
        addBike("KA01", "Honda", "CB350");
        // Removing "curr_bike" after adding a bike leaves bikes in the list but no current one.
        app().getSharedPreferences("names", 0).edit().remove("curr_bike").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(bike_list_dialog.class.getName(), next(main).getComponent().getClassName());
        // MainActivity stays open under the bike list, unlike in the other two routes.
        assertFalse(main.isFinishing());

        clickText(main, "Add a bike");
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddBike.class.getName(), add.intent.getComponent().getClassName());
        // Adding a bike from this screen starts AddBike for result with request code 1.
        assertEquals(1, add.requestCode);
    }

    @Test
    public void aCurrentBikeOpensItsDashboard() {
        addBike("KA01", "Honda", "CB350");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(bike_page.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
