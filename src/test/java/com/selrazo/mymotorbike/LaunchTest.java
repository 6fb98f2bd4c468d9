package com.selrazo.mymotorbike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void noBikeOpensAddBike() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddBike.class.getName(), next.getComponent().getClassName());
        assertEquals("Please add a vehicle to start managing it", ShadowToast.getTextOfLatestToast());
    }
}
