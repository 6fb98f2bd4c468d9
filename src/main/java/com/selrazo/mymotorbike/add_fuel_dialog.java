/*
 * Adds a fuel entry for the current bike and can schedule a refuel reminder. onCreate reads the
 * bike name, unit suffixes and reminder counter from the "names" preferences, opens both databases
 * and fills the form with defaults. The pickers write into finaldate and reminderCal. The add
 * button reads those fields back and validates the input. If the reminder panel is visible, it
 * calls scheduleNotification before inserting one row into fuelLog. The counter that
 * scheduleNotification advances is the same notifID written into that row, so the stored row and
 * its alarm carry the same id.
 */
package com.selrazo.mymotorbike;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class add_fuel_dialog extends AppCompatActivity {

    /**
     * bikedb is the per-bike database named by the "curr_bike" preference. bikelistdb is the shared
     * bike list, read here only to check that a bike exists.
     */
    SQLiteDatabase bikedb,bikelistdb;
    /**
     * Cursor over every Bikelist row, opened once in onCreate and closed in onDestroy; only its
     * count is read, so it reflects the bikes that existed when the screen opened.
     */
    private Cursor curz;
    /**
     * Reminder moment in epoch milliseconds. It starts as tomorrow at the current time, is
     * replaced by reminderCal when saving with a reminder, and is set to 0 when there is none.
     */
    private long reminderDate;
    /**
     * Purchase date in epoch milliseconds, stored as the first column of the fuelLog row.
     */
    private long finaldate;
    /**
     * Unit suffixes from preferences (default "L" and "$"), appended only to the reminder text;
     * the add button blanks one when its matching field is empty.
     */
    public String volume,money;
    public boolean alarm;
    /**
     * Reminder date and time that both the time picker and PickDate2 edit in place, so choosing
     * one keeps the other.
     */
    public Calendar reminderCal;
    /**
     * Last used notification id, loaded from "notifs". It is incremented once per scheduled
     * reminder and saved back.
     */
    private int notifID;
    private SharedPreferences.Editor editor;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fuel_dialog);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Window spans the full screen width and only as tall as its content.
        int width = dm.widthPixels;

        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);


        // The leading 00 alpha byte makes the window background fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00CACACA")));

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        //advert
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        alarm=false;

        //ids,name and units editor
        SharedPreferences names= getSharedPreferences("names", MODE_PRIVATE);
        // Kept as a field so scheduleNotification can persist the advanced counter.
        editor=names.edit();
        // The current bike's name doubles as its database file name; it defaults to "" if no bike
        // was chosen.
        String registerer =names.getString("curr_bike","");
        notifID = names.getInt("notifs",0);
        volume = names.getString("volume_unit","L");
        money = names.getString("money_unit","$");

        bikedb =openOrCreateDatabase(registerer,MODE_PRIVATE,null);
        bikelistdb=openOrCreateDatabase("bikelistdb",MODE_PRIVATE,null);

        reminderCal = Calendar.getInstance();

        //input fields
        final EditText litr=(EditText)findViewById(R.id.editText12);
        final EditText amt=(EditText)findViewById(R.id.editText13);
        final EditText km=(EditText)findViewById(R.id.editText14);
        final EditText now=(EditText)findViewById(R.id.editText11);
        final CheckBox mil=(CheckBox)findViewById(R.id.checkBox_mil);
        final EditText jusDate=(EditText)findViewById(R.id.textView8);
        ImageButton alar = (ImageButton) findViewById(R.id.imageButton6);
        ImageButton clear = (ImageButton) findViewById(R.id.imageButton7);
        final RelativeLayout alarmLay =(RelativeLayout)findViewById(R.id.relative5);
        final RelativeLayout adLay =(RelativeLayout)findViewById(R.id.relative4);
        final EditText remTime=(EditText)findViewById(R.id.editText26);
        final EditText remDate=(EditText)findViewById(R.id.editText25);


        Button addbtn=(Button)findViewById(R.id.button5);

        // Used first for today's defaults and then moved one day ahead for the reminder defaults.
        Calendar c = Calendar.getInstance();
        now.setText(DateFormat.format("HH:mm:ss",c).toString());
        remTime.setText(DateFormat.format("HH:mm",c).toString());
        //date initialization
        String nowa=DateFormat.format("dd-MMM-yy",c).toString();
        jusDate.setText(nowa);
        // Default purchase date is now, kept unless PickDate changes it.
        finaldate=c.getTimeInMillis();
        //tomorrow
        c.set(Calendar.DATE,c.get(Calendar.DATE)+1);
        nowa=DateFormat.format("dd-MMM-yy",c).toString();
        remDate.setText(nowa);
        reminderDate = c.getTimeInMillis();

        // reminderCal starts at tomorrow, same time, e.g. opened 5th 14:30:15 gives 6th 14:30:15.
        reminderCal.setTimeInMillis(reminderDate);


        curz=bikelistdb.rawQuery("SELECT * FROM Bikelist",null);

        //add button clicks
        addbtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Refuses to save while no bike is registered.
                if(curz.getCount()==0)
                    Toast.makeText(getApplicationContext(),"Please add a vehicle to manage",Toast.LENGTH_SHORT).show();
                else {

                    boolean success;
                    String elitr = litr.getText().toString();
                    String eamt = amt.getText().toString().trim();
                    String ekm = km.getText().toString().trim();
                    // Odometer is optional; empty input is stored as "0".
                    if (ekm.equals(""))
                        ekm="0";
                    String enow = now.getText().toString();

                    int emil;
                    if (mil.isChecked())
                        emil = 1;
                    else
                        emil = 0;


                    // At least one of amount or volume must be non-empty. Volume is not trimmed,
                    // so spaces alone pass this check.
                    success = !eamt.equals("") | !elitr.equals("");


                    if (success) {

                        int ealarm;
                        // A visible reminder panel is the only signal that a reminder was
                        // requested.
                        if (alarmLay.getVisibility() == View.VISIBLE) {
                            ealarm = 1;
                            reminderDate = reminderCal.getTimeInMillis();

                            // Blanks a unit when its value is absent, e.g. volume "5", amount ""
                            // gives "Refuel for 5L " with no "$". The field stays blank for the
                            // rest of this activity.
                            if (elitr.equals(""))
                                volume="";
                            if (eamt.equals(""))
                                money="";

                            // scheduleNotification increments notifID before the insert below, so
                            // the row stores the alarm's id.
                            scheduleNotification("Refuel for " + elitr + volume + " " + eamt + money, reminderDate);

                            Toast.makeText(add_fuel_dialog.this, "Reminder added" + reminderDate, Toast.LENGTH_SHORT).show();
                            // finish only marks the activity for closing; execution continues to
                            // the insert below.
                            finish();

                        } else {
                            ealarm = 0;
                            reminderDate = 0;
                            // 0 in the row marks an entry with no reminder.
                            notifID = 0;
                        }
                        // Amount defaults to "0" only after the reminder text is built, so the
                        // text shows no amount.
                        if (eamt.equals("")) {
                            eamt = "0";
                        }
                        // Nine values are inserted by position in table column order, each passed
                        // as a string: date, time, amount, volume, odometer, mileage flag,
                        // reminder flag, reminder time and notification id.
                        bikedb.execSQL("INSERT INTO fuelLog VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                new Object[]{String.valueOf(finaldate), enow, eamt, elitr, ekm, String.valueOf(emil), String.valueOf(ealarm), String.valueOf(reminderDate), String.valueOf(notifID)});

                        Toast.makeText(getApplicationContext(), "Added fuel entry!", Toast.LENGTH_SHORT).show();

                        finish();
                    }
                    else
                    Toast.makeText(getApplicationContext(), "Please enter at least 1 value", Toast.LENGTH_SHORT).show();




                }
            }
        });

        //reminder opener
        alar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {

                // Opening the reminder panel hides the ad panel in its place.
                alarmLay.setVisibility(View.VISIBLE);
                adLay.setVisibility(View.GONE);

            }
        });

        //reminder closer
        clear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                // Closing the panel means saving will not schedule a reminder.
                alarmLay.setVisibility(View.GONE);
                adLay.setVisibility(View.VISIBLE);

            }
        });

        //time picker pops up on clicking the EditText for time picking
        remTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker opens at the current time, not at the time already chosen.
                TimePickerDialog timePickerDialog = new TimePickerDialog(add_fuel_dialog.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // This local Calendar is only used to format the label.
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        remTime.setText(DateFormat.format("HH:mm",c).toString());
                        // Only the time fields change, with seconds zeroed, e.g. picking 09:00 on
                        // a 6th 14:30:15 reminder gives 6th 09:00:00.
                        reminderCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        reminderCal.set(Calendar.MINUTE, minute);
                        reminderCal.set(Calendar.SECOND, 0);


                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                //last argument false selects the 12 hour picker
                timePickerDialog.show();
            }
        });

    }

    //show date picker dialog for purchase date
    public void pick_date(View view)
    {
        Calendar c=Calendar.getInstance();
        // Opens at today's date regardless of the date already chosen.
        Dialog pp=new DatePickerDialog(this,new PickDate(),c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        pp.show();

    }
    //show date picker dialog for reminder date
    public void pick_date2(View view)
    {
        Calendar c=Calendar.getInstance();
        Dialog pp=new DatePickerDialog(this,new PickDate2(),c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        pp.show();

    }

    //DatePicker Dialog class for purchase date
    private class PickDate implements DatePickerDialog.OnDateSetListener
    {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // A fresh Calendar keeps the current time of day, so finaldate is the picked date at
            // the present clock time.
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            //showing date to user
            String nowa=DateFormat.format("dd-MMM-yyyy",c).toString();
            TextView dp=(TextView)findViewById(R.id.textView8);
            dp.setText(nowa);
            finaldate = c.getTimeInMillis();//in msec format
        }
    }
    //DatePicker Dialog class for remind date
    private class PickDate2 implements DatePickerDialog.OnDateSetListener
    {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


            // Only the date changes; the hour and minute set by the time picker are kept.
            reminderCal.set(year, monthOfYear, dayOfMonth);
            //showing date to user
            String nowa=DateFormat.format("dd-MMM-yy",reminderCal).toString();
            EditText dp=(EditText)findViewById(R.id.editText25);
            dp.setText(nowa);

        }
    }

    //anchor the dialog window to the bottom of the screen
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Gravity BOTTOM anchors the window to the screen's bottom edge.
        lp.gravity=Gravity.BOTTOM;
        getWindowManager().updateViewLayout(decorView, lp);
    }

    //cursor and databases are released with the screen
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cursor and both databases opened in onCreate.
        curz.close();
        bikedb.close();
        bikelistdb.close();
    }

    //animation on back
    @Override
    public void finish()
    {
        super.finish();
        // Replays the slide animation when the activity closes.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    //scheduling a notification
    private void scheduleNotification(String notification, long time) {

        // time is an absolute wall-clock time in ms, not an interval.
        Intent notificationIntent = new Intent(this, reminderNotification.class);
        // Pre-increment gives each reminder a new id, e.g. a saved 4 becomes 5 here, in the row
        // and in preferences.
        notificationIntent.putExtra("notification-id", ++notifID);
        notificationIntent.putExtra("notification", notification);
        // Names the log table so the receiver can tell fuel reminders from service ones.
        notificationIntent.putExtra("table", "fuelLog");
        notificationIntent.putExtra("time", time);

        // Using the id as request code keeps each reminder's PendingIntent distinct;
        // FLAG_UPDATE_CURRENT replaces extras if a code repeats.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notifID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP treats time as wall-clock time and can wake the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        // commit writes the counter synchronously so the next dialog continues from this id.
        editor.putInt("notifs",notifID);
        editor.commit();
    }
}
