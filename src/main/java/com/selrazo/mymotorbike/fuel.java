package com.selrazo.mymotorbike;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Lists the current bike's fuel log: plain entries and reminders, drawn by fuel_recycler_adapter.
 */
public class fuel extends Fragment {

    public SQLiteDatabase bikedb;
    public fuel_recycler_adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fuel, container, false);

        SharedPreferences names = getActivity().getSharedPreferences("names", Context.MODE_PRIVATE);
        String registerer = names.getString("curr_bike", "");

        bikedb = getActivity().openOrCreateDatabase(registerer, Context.MODE_PRIVATE, null);
        // Same fuelLog schema as in onBootNotifs; the two must stay in step.
        bikedb.execSQL("CREATE TABLE IF NOT EXISTS fuelLog(date UNSIGNEDINT, time VARCHAR, amount FLOAT, litres VARCHAR, KM INTEGER, mil INTEGER, alarm INTEGER, alarTime UNSIGNEDINT, notif INTEGER);");

        RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_fuel);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        Cursor cur = bikedb.rawQuery("SELECT * FROM fuelLog ORDER BY alarm,date", null);
        ArrayList<bikes_viewholder> bikes = new ArrayList<bikes_viewholder>(cur.getCount());
        // Walked from the last row, as the service page does, so reminders and newer dates come
        // first.
        if (cur.moveToLast())
            do {
                bikes.add(new bikes_viewholder(cur.getLong(cur.getColumnIndex("date")), cur.getString(cur.getColumnIndex("time")), cur.getFloat(cur.getColumnIndex("amount")), cur.getString(cur.getColumnIndex("litres")), cur.getFloat(cur.getColumnIndex("KM")), cur.getInt(cur.getColumnIndex("mil")), cur.getInt(cur.getColumnIndex("alarm")), cur.getLong(cur.getColumnIndex("alarTime")), cur.getInt(cur.getColumnIndex("notif")), getContext()));
            } while (cur.moveToPrevious());
        cur.close();
        bikedb.close();
        mAdapter = new fuel_recycler_adapter(bikes);
        mRecyclerView.setAdapter(mAdapter);
        return v;
    }
}
