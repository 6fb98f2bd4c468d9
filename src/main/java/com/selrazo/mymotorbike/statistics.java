/*
 * Shows how much has been spent on fuel and on servicing the current bike over the last 7 days,
 * this calendar month and its whole lifetime. onCreate reads the bike name and units from the
 * "names" preferences and opens that bike's own database. It then builds each time window as epoch
 * milliseconds and passes a query per log table to getdata, which sums the amount column. The
 * totals are written into text views before the database is closed, so every getdata call has to
 * happen while bikedb is still open.
 */
package com.selrazo.mymotorbike;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.util.Calendar;

public class statistics extends AppCompatActivity {
    public SQLiteDatabase bikedb;
    public String distance,volume,money,registerer;

    private float weekFuel,monthFuel,lifetimeFuel;
    private float weekService,monthService,lifetimeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        SharedPreferences pers = getSharedPreferences("names", Context.MODE_PRIVATE);
        registerer = pers.getString("curr_bike", "");

        // Each bike keeps its logs in a database named after it, so switching curr_bike switches
        // which logs are summed.
        bikedb = openOrCreateDatabase(registerer, Context.MODE_PRIVATE, null);
        distance = pers.getString("distance_unit", "km.");
        volume = pers.getString("volume_unit", "L");
        money = pers.getString("money_unit", "$");

        TextView fuelLabels = (TextView)findViewById(R.id.textView17);
        TextView fuelTotals = (TextView)findViewById(R.id.textView23);
        TextView serviceLabels = (TextView)findViewById(R.id.textView24);
        TextView serviceTotals = (TextView)findViewById(R.id.textView25);
        TextView totalSpent = (TextView)findViewById(R.id.textView27);

        //weekly total
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        long end = c.getTimeInMillis();
        // Calendar is lenient by default, so a day of 0 or less rolls back into the previous
        // month; on the 3rd, a value of -4 lands 7 days earlier. The time stays 23:59:59.
        c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 7);
        long start = c.getTimeInMillis();
        weekFuel = getdata("SELECT * FROM fuelLog WHERE date BETWEEN " + start + " AND " + end + " ORDER BY alarm,date;");
        weekService = getdata("SELECT * FROM serviceLog WHERE date BETWEEN " + start + " AND " + end + " ORDER BY alarm,date;");


        //this month total
        c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH,1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        start = c.getTimeInMillis();
        // December plus one rolls into January of the next year, so this window still ends at the
        // right month boundary.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
        // end just before the next month begins
        end = c.getTimeInMillis() - 1;
        monthFuel = getdata("SELECT * FROM fuelLog WHERE date BETWEEN " + start + " AND " + end + " ORDER BY alarm,date;");
        monthService = getdata("SELECT * FROM serviceLog WHERE date BETWEEN " + start + " AND " + end + " ORDER BY alarm,date;");


        //Lifetime
        lifetimeFuel = getdata("SELECT * FROM fuelLog");
        lifetimeService = getdata("SELECT * FROM serviceLog");


        fuelLabels.setText("Last 7 days \n\nThis month\n\n Lifetime");
        serviceLabels.setText("Last 7 days \n\nThis month\n\n Lifetime");
        // Each total sits on the same line as its label because both views use the same "\n\n"
        // spacing.
        fuelTotals.setText(weekFuel + " " + money + "\n\n" + monthFuel + " " + money + "\n\n" + lifetimeFuel+ " " +money);
        serviceTotals.setText(weekService + " " + money + "\n\n" + monthService + " " + money + "\n\n" + lifetimeService+ " " +money);
        totalSpent.setText((lifetimeFuel+lifetimeService)+ " " +money);
        bikedb.close();


    }

    /**
     * Adds the amount column of every returned row, so the sort order does not change the result
     * and an empty result gives 0.
     */
    public float getdata(String query){
        Cursor c = bikedb.rawQuery(query, null);
        float total= 0;
        c.moveToFirst();
        for(int k=0;k<c.getCount();k++){
            total+=c.getFloat(c.getColumnIndex("amount"));
            c.moveToNext();
        }
        c.close();
        return total;
    }
}
