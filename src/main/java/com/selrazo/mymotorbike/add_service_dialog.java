/*
 * Adds a service entry for the current bike and can schedule a reminder for it. onCreate reads the
 * bike name and reminder counter from the "names" preferences, opens both databases and fills the
 * form with defaults. The pickers write into finaldate and reminderCal. The add button requires a
 * title, fills empty odometer and cost with "0", and schedules a notification if the reminder
 * panel is visible. It then inserts one row into serviceLog. scheduleNotification advances notifID
 * before the insert, so the stored row and its alarm share an id.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class add_service_dialog extends AppCompatActivity {

    /**
     * bikedb is the per-bike database from "curr_bike". bikelistdb is the shared bike list, used
     * only for the existence check.
     */
    SQLiteDatabase bikedb,bikelistdb;
    /**
     * Cursor over all Bikelist rows, opened once in onCreate; only its count is read, and it is
     * closed in onDestroy.
     */
    private Cursor curz;
    /**
     * Reminder time in epoch milliseconds. It defaults to tomorrow, is replaced by reminderCal
     * when saving with a reminder, and is 0 otherwise.
     */
    private long reminderDate;
    /**
     * Service date in epoch milliseconds, stored as the row's first column.
     */
    private long finaldate;
    /**
     * Shared by the time picker and PickDate2, each changing only its own fields.
     */
    public Calendar reminderCal;
    /**
     * Notification counter loaded from "notifs" and advanced once per scheduled reminder.
     */
    private int notifID;
    private SharedPreferences.Editor editor;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_dialog);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        getWindow().setLayout(width,WindowManager.LayoutParams.WRAP_CONTENT);


        // Window background from an ARGB hex string whose leading byte sets partial alpha.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#20CACACA")));

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        // Retrieve the ad view and load the ad
        AdView mAdView = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);


        //ids,name and units editor
        SharedPreferences names= getSharedPreferences("names", MODE_PRIVATE);
        editor=names.edit();
        // The chosen bike's name is also its database file name, "" when unset.
        String registerer =names.getString("curr_bike","");
        notifID = names.getInt("notifs",0);

        bikedb =openOrCreateDatabase(registerer,MODE_PRIVATE,null);
        bikelistdb=openOrCreateDatabase("bikelistdb",MODE_PRIVATE,null);

        reminderCal = Calendar.getInstance();

        //input fields
        final EditText titl=(EditText)findViewById(R.id.serviceTitle);
        final EditText descrip=(EditText)findViewById(R.id.details);
        final EditText date=(EditText)findViewById(R.id.editText16);
        final EditText now=(EditText)findViewById(R.id.editText17);
        final EditText km=(EditText)findViewById(R.id.editText10);
        final EditText amt=(EditText)findViewById(R.id.editText15);
        ImageButton alar = (ImageButton) findViewById(R.id.imageButton2);
        ImageButton clear = (ImageButton) findViewById(R.id.imageButton8);
        final RelativeLayout alarmLay =(RelativeLayout)findViewById(R.id.relativeLayout6);
        final RelativeLayout adLay =(RelativeLayout)findViewById(R.id.relative2);

        final EditText remTime=(EditText)findViewById(R.id.editText28);
        final EditText remDate=(EditText)findViewById(R.id.editText27);

        Button addbtn=(Button)findViewById(R.id.button6);

        Calendar c = Calendar.getInstance();
        now.setText(DateFormat.format("HH:mm:ss",c).toString());
        remTime.setText(DateFormat.format("HH:mm",c).toString());
        //date initialization
        String nowa=DateFormat.format("dd-MMM-yyyy",c).toString();
        date.setText(nowa);
        // Default service date is now; PickDate overwrites it.
        finaldate=c.getTimeInMillis();

        //tomorrow
        c.set(Calendar.DATE,c.get(Calendar.DATE)+1);
        nowa=DateFormat.format("dd-MMM-yy",c).toString();
        remDate.setText(nowa);
        reminderDate = c.getTimeInMillis();

        // The reminder defaults to this time tomorrow until a picker changes it.
        reminderCal.setTimeInMillis(reminderDate);

        curz=bikelistdb.rawQuery("SELECT * FROM Bikelist",null);

        //add button clicks
        addbtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // No registered bike means nothing is saved.
                if(curz.getCount()==0)
                Toast.makeText(getApplicationContext(),"Please add a vehicle to manage",Toast.LENGTH_SHORT).show();
                else {
                    String etitl=titl.getText().toString().trim();
                    // The description is not trimmed and may be empty; it is stored and shown as
                    // typed.
                    String edescrip=descrip.getText().toString();
                    String snow=now.getText().toString();
                    String skm=km.getText().toString().trim();
                    // Odometer and cost are optional and default to "0" before the title check.
                    if(skm.equals(""))
                        skm="0";
                    String samt=amt.getText().toString().trim();
                    if(samt.equals(""))
                        samt="0";



                    // Only the trimmed title is required; spaces alone count as empty.
                    if (!etitl.equals("")) {

                        int ealarm;
                        // A visible reminder panel is what requests a reminder.
                        if (alarmLay.getVisibility() == View.VISIBLE) {
                            ealarm = 1;
                            reminderDate = reminderCal.getTimeInMillis();

                            // The notification shows the title, then the description on a new
                            // line.
                            scheduleNotification(etitl + "\n" + edescrip, reminderDate);

                            Toast.makeText(add_service_dialog.this, "Reminder added" + reminderDate, Toast.LENGTH_SHORT).show();
                            // finish does not return early; the insert below still runs.
                            finish();
                        } else {
                            ealarm = 0;
                            reminderDate = 0;
                            // Stored as 0 to mark a row without a reminder.
                            notifID = 0;
                        }

                        // Nine positional values in serviceLog column order: date, time, title,
                        // description, odometer, cost, reminder flag, reminder time and
                        // notification id.
                        bikedb.execSQL("INSERT INTO serviceLog VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                new Object[]{String.valueOf(finaldate), snow, etitl, edescrip, skm, samt, String.valueOf(ealarm), String.valueOf(reminderDate), String.valueOf(notifID)});

                        Toast.makeText(getApplicationContext(), "Added service entry!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                        Toast.makeText(getApplicationContext(), "Title is required", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //reminder opener
        alar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // The reminder panel takes the ad panel's place.
                alarmLay.setVisibility(View.VISIBLE);
                adLay.setVisibility(View.GONE);

            }
        });

        //reminder closer
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // Hiding the panel cancels the reminder request for this save.
                alarmLay.setVisibility(View.GONE);
                adLay.setVisibility(View.VISIBLE);


            }
        });

        remTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker starts at the current clock time, not at the time already chosen.
                TimePickerDialog timePickerDialog = new TimePickerDialog(add_service_dialog.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        remTime.setText(DateFormat.format("HH:mm",c).toString());
                        // Changes only the time of day and zeroes the seconds, so the chosen
                        // reminder date is kept.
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

    //show date picker dialog for service date
    public void pick_date(View view)
    {
        Calendar c= Calendar.getInstance();
        // Always opens at today's date.
        Dialog pp=new DatePickerDialog(this,new PickDate(),c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        pp.show();

    }
    //show date picker dialog for reminder date
    public void pick_date2(View view)
    {
        Calendar c= Calendar.getInstance();
        Dialog pp=new DatePickerDialog(this,new PickDate2(),c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        pp.show();

    }
    //DatePicker Dialog class
    private class PickDate implements DatePickerDialog.OnDateSetListener
    {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // The date is set on a fresh Calendar, so finaldate keeps the present time of day.
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            //showing date to user
            String nowa=DateFormat.format("dd-MMM-yyyy",c).toString();
            EditText dp=(EditText)findViewById(R.id.editText16);
            dp.setText(nowa);
            finaldate = c.getTimeInMillis();//in msec format
        }
    }

    private class PickDate2 implements DatePickerDialog.OnDateSetListener
    {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


            // Changes only the date, keeping any time chosen earlier.
            reminderCal.set(year, monthOfYear, dayOfMonth);

            String nowa=DateFormat.format("dd-MMM-yy",reminderCal).toString();
            EditText dp=(EditText)findViewById(R.id.editText27);
            dp.setText(nowa);

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Anchors the window to the bottom of the screen.
        lp.gravity=Gravity.BOTTOM;
        getWindowManager().updateViewLayout(decorView, lp);
    }

    //cursor and databases are released with the screen
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor and both databases opened in onCreate.
        curz.close();
        bikedb.close();
        bikelistdb.close();
    }

    //animation on back
    @Override
    public void finish()
    {
        super.finish();
        // Slide animation for the closing transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    //scheduling the notification
    private void scheduleNotification(String notification, long time) {

        // time is an absolute wall-clock time in ms.
        Intent notificationIntent = new Intent(this, reminderNotification.class);
        // Pre-increment gives a new id, e.g. a saved 7 becomes 8 in the extras, the row and
        // preferences.
        notificationIntent.putExtra("notification-id", ++notifID);
        notificationIntent.putExtra("notification", notification);
        // Tells the receiver which table the reminder belongs to.
        notificationIntent.putExtra("table", "serviceLog");
        notificationIntent.putExtra("time", time);

        // The id as request code keeps each alarm's PendingIntent separate; FLAG_UPDATE_CURRENT
        // refreshes extras on a repeat.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notifID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP takes an absolute wall-clock time and may wake the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

        // Persists the counter at once so later reminders continue from it.
        editor.putInt("notifs",notifID);
        editor.commit();
    }
}
