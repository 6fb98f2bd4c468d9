package com.selrazo.mymotorbike;

import android.content.Context;

/**
 * One row of data for the lists: a bike (model, make, reg), a service log entry (the *_s fields,
 * title, desc) or a fuel log entry (the *_f fields, vol, mil). mContext is the hosting activity.
 */
public class bikes_viewholder {
    public String model, make, reg;

    public long date_s, alarmDate_s;
    public String time_s, title, desc;
    public int km_s, alarm_s, notif_s;
    public float amnt_s;

    public long date_f, alarmDate_f;
    public String time_f, vol;
    public float amnt_f, km_f;
    public int mil, alarm_f, notif_f;

    public Context mContext;

    //a bike of the bike list
    public bikes_viewholder(String model, String make, String reg) {
        this.model = model;
        this.make = make;
        this.reg = reg;
    }

    //a serviceLog row
    public bikes_viewholder(long date, String time, String title, String desc, int km, float amount,
                            int alarm, long alarTime, int notif, Context context) {
        date_s = date;
        time_s = time;
        this.title = title;
        this.desc = desc;
        km_s = km;
        amnt_s = amount;
        alarm_s = alarm;
        alarmDate_s = alarTime;
        notif_s = notif;
        mContext = context;
    }

    //a fuelLog row
    public bikes_viewholder(long date, String time, float amount, String litres, float km, int mil,
                            int alarm, long alarTime, int notif, Context context) {
        date_f = date;
        time_f = time;
        amnt_f = amount;
        vol = litres;
        km_f = km;
        this.mil = mil;
        alarm_f = alarm;
        alarmDate_f = alarTime;
        notif_f = notif;
        mContext = context;
    }
}
