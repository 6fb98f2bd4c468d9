package com.selrazo.mymotorbike;

import static com.selrazo.mymotorbike.Fixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void pagesReloadWhenAScreenOpenedFromTheDashboardReturns() {
        addBike("KA01", "Honda", "CB350");
        ActivityController<bike_page> screen = Robolectric.buildActivity(bike_page.class).setup();
        assertTrue(app().getDatabasePath("KA01").exists());
        assertEquals(0, rows("KA01", "SELECT * FROM fuelLog").getCount());
        assertEquals(0, rows("KA01", "SELECT * FROM serviceLog").getCount());
        bike_page page = screen.get();

        shadowOf(page).clickMenuItem(R.id.bikes);
        ShadowActivity.IntentForResult list = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(bike_list_dialog.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(1, list.requestCode);

        shadowOf(page).clickMenuItem(R.id.add_fuel);
        ShadowActivity.IntentForResult fuel = shadowOf(page).getNextStartedActivityForResult();
        add_fuel_dialog add = Robolectric.buildActivity(add_fuel_dialog.class, fuel.intent).setup().get();
        type(add, R.id.editText12, "12");
        click(add, R.id.button5);
        shadowOf(page).receiveResult(fuel.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) screen.get().findViewById(R.id.recycler_fuel);
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
