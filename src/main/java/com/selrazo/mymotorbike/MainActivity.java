/*
 * Decides which screen opens at launch, after making sure the "My Motors" folder and the Bikelist
 * table exist. With no vehicles stored it opens AddBike. With no "curr_bike" preference it opens
 * bike_list_dialog and stays open. Otherwise it opens bike_page. add_bike starts AddBike for a
 * result, and onActivityResult recreates the activity so this choice is made again.
 */
package com.selrazo.mymotorbike;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
//        ********Creates the app folder, hidden from the gallery by a .nomedia file
        File folder = new File(Environment.getExternalStorageDirectory()+"/My Motors/");
        // The .nomedia file is created only together with a new folder; a folder that already
        // exists is not checked for it.
        if (!folder.exists()){
            folder.mkdir();
            File nomedia = new File(folder.getPath()+"/.nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e){

            }
        }
        // Uses the same database name and table as AddBike; CREATE TABLE IF NOT EXISTS keeps any
        // existing rows.
        SQLiteDatabase bikedb = openOrCreateDatabase("bikelistdb", MODE_PRIVATE, null);
        bikedb.execSQL("CREATE TABLE IF NOT EXISTS Bikelist(reg VARCHAR NOT NULL, owner VARCHAR,model VARCHAR,make VARCHAR,date VARCHAR,cc INT, FS INT, FP INT, BS INT, BP INT, PRIMARY KEY (reg));");
        String biker;
        SharedPreferences names = getSharedPreferences("names", MODE_PRIVATE);
        biker = names.getString("curr_bike","");
        Cursor cur = bikedb.rawQuery("SELECT reg FROM Bikelist",null);
        // Only the row count matters here; zero rows means there is no vehicle to show yet.
        if (cur.getCount()<1) {
            Intent addbiker = new Intent(this,AddBike.class);
            startActivity(addbiker);
            Toast.makeText(this,"Please add a vehicle to start managing it",Toast.LENGTH_LONG).show();
            finish();
        } else if (biker.equals("")){ // just open the bike list
            Intent bikeList = new Intent(this,bike_list_dialog.class);
            startActivity(bikeList);
        } else if (!biker.equals("")) { //open the dashboard
            Intent bikepag = new Intent(this,bike_page.class);
            startActivity(bikepag);
            Toast.makeText(this,"Please set units to be used",Toast.LENGTH_SHORT).show();
            finish();
        }
        cur.close();
        bikedb.close();
    }
//    Called when adding new bike
    public void add_bike(View view){
        Intent adderbiker = new Intent(this, AddBike.class);
        startActivityForResult(adderbiker,1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1){
            // recreate runs onCreate again, whatever result AddBike returned, so the launch choice
            // is made again with the new data.
            recreate();
        }
    }
}
