/*
 * Checks the statistics screen's week, month and lifetime totals. Three fuel rows and three
 * service rows are inserted, one each at noon today, on the 1st of this month and 2000 days ago,
 * and the currency is set to "Rs". The expected week figures depend on whether the 1st falls
 * inside the week.
 */
package com.selrazo.mymotorbike;

import static com.selrazo.mymotorbike.Fixture.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Changes the passed calendar in place and returns its time.
     */
    private static long noon(Calendar day) {
        day.set(Calendar.HOUR_OF_DAY, 12);
        return day.getTimeInMillis();
    }

    @Test
    public void totalsForTheWeekTheMonthAndLifetime() {
        addBike("KA01", "Honda", "CB350");
        Robolectric.setupActivity(bike_page.class); // the pages create the tables
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_MONTH, -2000);
        long[] dates = {noon(Calendar.getInstance()), noon(firstOfMonth), noon(longAgo)};
        float[] fuel = {30, 20, 50};
        float[] service = {100, 200, 400};
        for (int i = 0; i < 3; i++) {
            // Fuel amounts are 30, 20 and 50, and service amounts are 100, 200 and 400, for today,
            // the 1st and 2000 days ago in that order.
            db("KA01").execSQL("INSERT INTO fuelLog VALUES(?, 't', ?, '', 0, 0, 0, 0, 0)", new Object[]{dates[i], fuel[i]});
            db("KA01").execSQL("INSERT INTO serviceLog VALUES(?, 't', 'x', '', 0, ?, 0, 0, 0)", new Object[]{dates[i], service[i]});
        }
        app().getSharedPreferences("names", 0).edit().putString("money_unit", "Rs").commit();
        // The week runs from seven days ago, so the 1st is in it during the first seven days.
        boolean firstInWeek = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 7;

        statistics stats = openFromDashboard(R.id.stats, statistics.class);
        // Fuel: the week is 30, or 30 + 20 = 50 when the 1st is included. The month is 50 and the
        // lifetime total is 30 + 20 + 50 = 100.
        assertEquals((firstInWeek ? 50.0 : 30.0) + " Rs\n\n50.0 Rs\n\n100.0 Rs", text(stats, R.id.textView23));
        // Service: the week is 100, or 300 when the 1st is included. The month is 300 and the
        // lifetime total is 700.
        assertEquals((firstInWeek ? 300.0 : 100.0) + " Rs\n\n300.0 Rs\n\n700.0 Rs", text(stats, R.id.textView25));
        // The grand total adds lifetime fuel and service: 100 + 700 = 800.
        assertEquals("800.0 Rs", text(stats, R.id.textView27));
    }
}
