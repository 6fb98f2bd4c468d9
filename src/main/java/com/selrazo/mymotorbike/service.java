package com.selrazo.mymotorbike;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the current bike's service log and shows the total of the amount column for the chosen
 * filter.
 */
public class service extends Fragment {

    public ListView services;
    public TextView servDisplay;
    public SQLiteDatabase bikedb;
    public service_recycler_adapter mAdapter;
    public String money;
    public String distance;

    private RecyclerView mRecyclerView;

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public service() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment service.
     */
    // TODO: Rename and change types and number of parameters
    public static service newInstance(String param1, String param2) {
        service fragment = new service();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_service, container, false);

        SharedPreferences names = getActivity().getSharedPreferences("names", Context.MODE_PRIVATE);
        String registerer = names.getString("curr_bike", "");
        distance = names.getString("distance_unit", "km.");
        money = names.getString("money_unit", "$");

        bikedb = getActivity().openOrCreateDatabase(registerer,Context.MODE_PRIVATE,null);
        // Same serviceLog schema as in onBootNotifs; the two must stay in step.
        bikedb.execSQL("CREATE TABLE IF NOT EXISTS serviceLog(date UNSIGNEDINT, time VARCHAR, title VARCHAR, desc VARCHAR, km INTEGER, amount FLOAT, alarm INTEGER, alarTime UNSIGNEDINT, notif INTEGER);");

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_service);

        RecyclerView.LayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        final ImageButton cleare = (ImageButton) v.findViewById(R.id.imageButton5);
        final Spinner servSpin = (Spinner) v.findViewById(R.id.spinner_service);
        servDisplay = (TextView) v.findViewById(R.id.textView22);
        // A bare "WHERE date" keeps only rows whose date is neither 0 nor NULL.
        float sums = getdata("SELECT * FROM serviceLog WHERE date ORDER BY alarm,date;");
        servDisplay.setText(String.valueOf(sums) + " " + money);

        // Position 0 is a placeholder. Selecting it changes nothing, including the selection made
        // when the adapter is first set.
        List<String> categories = new ArrayList<String>();
        categories.add("Filter");
        categories.add("Last 7 days");
        categories.add("This month");
        categories.add("Select month");
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, categories);
        // attaching data adapter to spinner
        servSpin.setAdapter(dataAdapter);
        servSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // The range runs from seven days ago to today, both at 23:59:59. A day-of-month below 1 rolls back leniently into the previous month:
                // day 3 becomes day -4, which is the 24th when that month has 28 days.
                if(position ==1){
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.HOUR_OF_DAY,23);
                    cal.set(Calendar.MINUTE,59);
                    cal.set(Calendar.SECOND,59);
                    long end = cal.getTimeInMillis();
                    cal.set(Calendar.DAY_OF_MONTH,Calendar.getInstance().get(Calendar.DAY_OF_MONTH)-7);
                    long start = cal.getTimeInMillis();

                    float sums = getdata("SELECT * FROM serviceLog WHERE date BETWEEN " + start + " AND " + end + " ORDER BY alarm,date;");
                    servDisplay.setText(String.valueOf(sums) + " " + money);
                    cleare.setVisibility(View.VISIBLE);
                }
                // The range runs from this month's 1st at 00:00 to just before next month's 1st.
                // December rolls into January of the next year. Seconds and milliseconds come from
                // the current time.
                if(position ==2){
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH,1);
                    cal.set(Calendar.HOUR_OF_DAY,0);
                    cal.set(Calendar.MINUTE,0);
                    long start = cal.getTimeInMillis();
                    cal.set(Calendar.MONTH,cal.get(Calendar.MONTH)+1);
                    long end = cal.getTimeInMillis()-1;

                    float sums = getdata("SELECT * FROM serviceLog WHERE date BETWEEN " + start + " AND " + end + " ORDER BY alarm,date;");
                    servDisplay.setText(String.valueOf(sums) + " " + money);
                    cleare.setVisibility(View.VISIBLE);
                }
                // The total here changes only once a date is picked, in PickDate.
                if(position ==3){
                    Calendar c = Calendar.getInstance();
                    Dialog dialog = new DatePickerDialog(getContext(), new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dialog.show();

                    cleare.setVisibility(View.VISIBLE);
                }

            }
            public void onNothingSelected(AdapterView<?> arg0) {servDisplay.setText("");
        }});

        // Resets to the unfiltered total. setSelection(0) lands on the placeholder, which does
        // nothing.
        cleare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float sums = getdata("SELECT * FROM serviceLog WHERE date ORDER BY alarm,date;");
                servDisplay.setText(String.valueOf(sums) + " " + money);
                servSpin.setSelection(0);
                cleare.setVisibility(View.GONE);
            }
        });

        // Replaces the list built above with all rows, including those with a zero or NULL date.
        // The list can therefore show rows the displayed total leaves out. The return value is
        // discarded.
        getdata("SELECT * FROM serviceLog ORDER BY alarm,date");

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bikedb.close();
    }


    /**
     * Only the year and month of the picked date are used. The range runs from the 1st at 00:00:10
     * to just before the next month's 1st at 00:00:10, with milliseconds taken from now.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year,monthOfYear,1,0,0,10);
            long start = c.getTimeInMillis();
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
            long end = c.getTimeInMillis()-1;

            float sums = getdata("SELECT * FROM serviceLog WHERE date BETWEEN " + start + " AND " + end + " ORDER BY alarm,date;");
            servDisplay.setText(String.valueOf(sums) + " " + money);

        }
    }


    /**
     * Runs the query, replaces the adapter with its rows and returns the sum of amount. An empty
     * result shows an empty list and returns 0. The query must return every serviceLog column,
     * since each is read by name and a missing one has index -1.
     */
    public float getdata(String query){

        float results = 0;

        Cursor cur = bikedb.rawQuery(query,null);
        ArrayList<bikes_viewholder> bikes = new ArrayList<bikes_viewholder>(cur.getCount());

        // Walking from the last row builds the list in reverse query order, so higher alarm values
        // and newer dates come first.
        cur.moveToLast();
        // On an empty cursor moveToLast fails, and this check skips the loop.
        if (cur.getCount() > 0)
            do {
                bikes_viewholder obj = new bikes_viewholder(cur.getLong(cur.getColumnIndex("date")), cur.getString(cur.getColumnIndex("time")),cur.getString(cur.getColumnIndex("title")),cur.getString(cur.getColumnIndex("desc")),cur.getInt(cur.getColumnIndex("km")),cur.getFloat(cur.getColumnIndex("amount")),cur.getInt(cur.getColumnIndex("alarm")),cur.getLong(cur.getColumnIndex("alarTime")),cur.getInt(cur.getColumnIndex("notif")),getContext());
                bikes.add(obj);
            } while (cur.moveToPrevious());
        cur.moveToFirst();
        for (int k = 0; k < cur.getCount(); k++) {
            results += cur.getFloat(cur.getColumnIndex("amount"));
            cur.moveToNext();
        }
        cur.close();
        mAdapter = new service_recycler_adapter(bikes);
        mRecyclerView.setAdapter(mAdapter);
        return results;
    }

    /**
     * This only redraws the existing rows. Changes made by the returning activity appear after the
     * next getdata.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent d){
        super.onActivityResult(requestCode, resultCode, d);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
