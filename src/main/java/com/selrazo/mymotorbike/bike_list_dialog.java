/*
 * Shows every registered bike in a list at the top of the screen and opens AddBike to add one.
 * onCreate reads reg, model and make from Bikelist through getdata, hands the rows to the adapter
 * and closes the database. When AddBike returns, the activity is recreated so the list is read
 * again.
 */
package com.selrazo.mymotorbike;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class bike_list_dialog extends AppCompatActivity {

    /**
     * Open only during onCreate; closed once the adapter has its data.
     */
    private SQLiteDatabase bikelistdb;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_list_dialog);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;

        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Slide-from-top animation matching the top-anchored window.
        overridePendingTransition(R.anim.slide_in_fromtop, R.anim.slide_out_totop);

        bikelistdb=openOrCreateDatabase("bikelistdb",MODE_PRIVATE,null);

        //bikelist recycler view initialization
        RecyclerView mRecyclerView;
        RecyclerView.Adapter mAdapter;
        RecyclerView.LayoutManager mLinearLayoutManager;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        //bike adder layout
        RelativeLayout adder=(RelativeLayout)findViewById(R.id.relativeLayout4);

        adder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent add1= new Intent(getApplicationContext(), AddBike.class);
                // Request code 1 is what onActivityResult checks.
                startActivityForResult(add1,1);

            }
        });

        //setting values to recyclerview adapter
        mAdapter = new bikes_recycler_adapter(getdata("SELECT reg,model,make FROM Bikelist"));
        mRecyclerView.setAdapter(mAdapter);

        // Any later getdata call would query a closed database.
        bikelistdb.close();


    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Recreates on any result code, so cancelling AddBike also reloads the list.
        if(requestCode==1)
        {
            recreate();
        }
    }


    //anchor the dialog window to the top of the screen
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Gravity TOP pins the window to the screen's top edge.
        lp.gravity=Gravity.TOP;
        getWindowManager().updateViewLayout(decorView, lp);
    }


    //adding data to recyclerview
    public  ArrayList<bikes_viewholder> getdata(String query)
    {
        ArrayList<bikes_viewholder> bikes=new ArrayList<>();

        // Requires the query to return model, make and reg columns, looked up by name below.
        Cursor cur = bikelistdb.rawQuery(query, null);
        bikes_viewholder obj;
        // moveToNext starts before the first row, so every row is read and an empty table gives an
        // empty list.
        while (cur.moveToNext()) {
            obj = new bikes_viewholder(cur.getString(cur.getColumnIndex("model")),
                    cur.getString(cur.getColumnIndex("make")), cur.getString(cur.getColumnIndex("reg")));
            bikes.add(obj);
        }
        // The cursor is closed before returning; the list holds only copied strings.
        cur.close();

        return bikes;

    }


    //animation on back
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_in_fromtop, R.anim.slide_out_totop);
    }

}
