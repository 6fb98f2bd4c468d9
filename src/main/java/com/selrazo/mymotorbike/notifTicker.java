/*
 * Lets the user snooze, delete or keep one reminder, found by its alarm time in a table of the
 * current bike's database. The intent extras give the alarm time, table name, details text,
 * notification id and a widget flag; the bike name from the "names" preferences picks the database
 * file. Three radio buttons, kept exclusive by hand, choose the action, and the doit button
 * applies it. Snooze moves the row's alarTime forward and sets a new alarm; delete removes the row
 * and cancels the notification or the pending broadcast; keep clears the alarm flag and saves the
 * odometer plus the air check or the amount. The database opened in onCreate is closed in
 * onDestroy.
 */
package com.selrazo.mymotorbike;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class notifTicker extends AppCompatActivity {
    /**
     * New alarm time, in epoch milliseconds, computed on snooze.
     */
    private long snoozedTime;
    /**
     * Counter shown in the hour field; it starts at 1 and only grows.
     */
    private int snoozeHours;
    private SQLiteDatabase bikedb;

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so the table extra is read
     * as one SQL identifier: fuelLog becomes "fuelLog", and a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    //notifticker, display reminder for edit purposes
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_ticker);

        // Every statement below finds its row by alarTime equal to this value.
        long time = getIntent().getLongExtra("alarmTime" ,7272);
        final String table = getIntent().getStringExtra("table");
        final String details = getIntent().getStringExtra("details");
        final int id = getIntent().getIntExtra("id", 0);
        // widget defaults to true; the fuel list passes false, which hides the delete section
        // below.
        boolean widget = getIntent().getBooleanExtra("widget", true);
        snoozeHours = 1;
        SharedPreferences names =  getSharedPreferences("names", MODE_PRIVATE);
        String registerer = names.getString("curr_bike", "");
        bikedb = openOrCreateDatabase(registerer, MODE_PRIVATE, null);
        final NotificationManager notifs = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); //import notification manager
        final RadioButton keep = (RadioButton) findViewById(R.id.radioButton);
        final RadioButton dele = (RadioButton) findViewById(R.id.radioButton6);
        final RadioButton snooz = (RadioButton) findViewById(R.id.radioButton7);
        Button doit = (Button) findViewById(R.id.button9);
        final CheckBox air = (CheckBox) findViewById(R.id.checkBox);
        final EditText odo = (EditText) findViewById(R.id.editText29);
        Button addhour = (Button) findViewById(R.id.button10);
        final EditText hour = (EditText) findViewById(R.id.editText30);
        final EditText amt = (EditText) findViewById(R.id.editText31);
        RelativeLayout dele_lay = (RelativeLayout) findViewById(R.id.relative7);
        if(!widget){
            dele_lay.setVisibility(View.GONE);
        }
        addhour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the hour field is read when applying the choice, so a value typed in
                // directly counts as well.
                snoozeHours=snoozeHours+1;
                hour.setText(String.valueOf(snoozeHours));

            }
        });
        //modify the reminder based on user input
        keep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(keep.isChecked()){
                    dele.setChecked(false);
                    snooz.setChecked(false);
                    if(table.equals("fuelLog")) {
                        air.setVisibility(View.VISIBLE);
                    }
                    else{
                        amt.setVisibility(View.VISIBLE);
                    }
                    odo.setVisibility(View.VISIBLE);
                }
            }
        });
        dele.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(dele.isChecked()){
                    snooz.setChecked(false);
                    keep.setChecked(false);
                    air.setVisibility(View.GONE);
                    odo.setVisibility(View.GONE);
                    amt.setVisibility(View.GONE);
                }
            }
        });
        // Snooze reacts to clicks rather than checked changes, but it unchecks the other two in
        // the same way.
        snooz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(snooz.isChecked()){
                    dele.setChecked(false);
                    keep.setChecked(false);
                    air.setVisibility(View.GONE);
                    amt.setVisibility(View.GONE);
                    odo.setVisibility(View.GONE);
                }
            }
        });
        doit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent bikepage = new Intent(getApplicationContext(), bike_page.class);
                if(snooz.isChecked()){
                    long hourMillis = 1000*60*60;
                    // The hour field must hold an integer; empty or other text makes
                    // Integer.valueOf throw NumberFormatException.
                    int hours = Integer.valueOf(hour.getText().toString());
                    // hourMillis is a long, so the product does not overflow. For example, 3 hours adds
                    // 10,800,000 ms.
                    snoozedTime = time + (hourMillis*hours);
                    // The row is moved to the new time, so later actions on this reminder must use
                    // snoozedTime, not time.
                    bikedb.execSQL("UPDATE " + quoteIdentifier(table) + " SET alarTime= " + snoozedTime + " WHERE alarTime = " + time);

                    Intent notificationIntent = new Intent(getApplicationContext(), reminderNotification.class);
                    notificationIntent.putExtra("notification-id", id);
                    notificationIntent.putExtra("notification", details);
                    notificationIntent.putExtra("table", table);
                    notificationIntent.putExtra("time", snoozedTime);
                    // The request code is the notification id, and FLAG_UPDATE_CURRENT puts the
                    // new extras into any pending broadcast with the same id and receiver.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, snoozedTime, pendingIntent);
                    Toast.makeText(getApplicationContext(),"Snoozed for " + hours + " hours",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else if(dele.isChecked()){
                    // After the delete, a widget launch cancels the shown notification and opens
                    // bike_page. A launch from the list cancels the scheduled broadcast instead.
                    bikedb.execSQL("DELETE FROM " + quoteIdentifier(table) + " WHERE alarTime = " + time);
                    if (widget) {
                        notifs.cancel(id);
                        startActivity(bikepage);
                    }
                    if(!widget){
                        Intent notificationIntent = new Intent(getApplicationContext(), reminderNotification.class);
                        // PendingIntent matching ignores extras, so an intent with no extras finds
                        // the one made for this id and receiver, and cancel stops it from being
                        // sent.
                        PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT).cancel();
                    }
                    finish();
                }
                else if(keep.isChecked()){
                    int mil = 0;
                    // alarm 0 marks the reminder as done, but the row keeps its alarTime, so the
                    // fuel list shows it as a kept reminder.
                    bikedb.execSQL("UPDATE " + quoteIdentifier(table) + " SET alarm= 0 WHERE alarTime = " + time);
                    if (table.equals("fuelLog")) {
                        if (air.isChecked()) {
                            mil = 1;
                        }
                        int km;
                        if (odo.getText().toString().trim().equals("")) {
                            km = 0;
                        } else {
                            // The odometer must be a whole number; a decimal makes Integer.valueOf
                            // throw NumberFormatException.
                            km = Integer.valueOf(odo.getText().toString());
                        }
                        bikedb.execSQL("UPDATE " + quoteIdentifier(table) + " SET mil = " + mil + ", KM = " + km + " WHERE alarTime = " + time);
                    }
                    else{
                        float amount;
                        if (amt.getText().toString().trim().equals("")) {
                            amount = 0;
                        } else {
                            amount = Float.valueOf(amt.getText().toString());
                        }
                        int km;
                        if (odo.getText().toString().trim().equals("")) {
                            km = 0;
                        } else {
                            km = Integer.valueOf(odo.getText().toString());
                        }
                        // SQLite column names ignore case, so km here and KM above name the same
                        // kind of column.
                        bikedb.execSQL("UPDATE " + quoteIdentifier(table) + " SET amount = " + amount + ", km = " + km + " WHERE alarTime = " + time);
                    }
                    // From a notification, the notification is cleared and the bike page opened;
                    // from the list, the activity just finishes.
                    if (widget){
                        notifs.cancel(id);
                        startActivity(bikepage);
                    }
                    finish();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the per-bike database opened in onCreate.
        bikedb.close();
    }
}
