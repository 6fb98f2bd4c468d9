/*
 * Runs a form that either adds a new vehicle row to the Bikelist table in "bikelistdb" or, when
 * started with the "edit" extra, loads and updates the row keyed by the "register" extra. A picked
 * photo goes through pickImage, then onActivityResult, which keeps the result Intent, then
 * onResume, which finds the file path and copies it to "currTemp" in the "My Motors" folder on
 * external storage. On save that temporary file is renamed to the registration, and a 60x60 PNG
 * thumbnail is written beside it under the registration plus "2". The chosen date lives in daters
 * as epoch millis, with 0 meaning unset. A new vehicle also gets its own empty database named
 * after its registration and becomes "curr_bike" in the "names" preferences before bike_page
 * opens.
 */
package com.selrazo.mymotorbike;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class AddBike extends AppCompatActivity{
    /**
     * Opened in onCreate and closed in onDestroy; onCreate, add_bike and onDestroy all use this
     * one handle.
     */
    private SQLiteDatabase bikedb;
    //    an editing flag which is passed from another activity
    public boolean editing;
    //    Used to store the current bike's registration
    private SharedPreferences.Editor editor;
    /**
     * Registration of the vehicle being edited, taken from the "register" extra; it is null when
     * the form is adding a vehicle.
     */
    private String registerer;

    private EditText Ereg,Ename;
    private EditText Emodel,Emake;
    private EditText Ecc;
    private EditText Efs;
    private EditText Efp;
    private EditText Ebs;
    private EditText Ebp;
    private TextView Edate;
    /**
     * Chosen date in epoch millis; 0 means no date was picked. PickDate writes it, pick_date uses
     * it to open the dialog, and add_bike stores it.
     */
    private long daters;
    /**
     * Holds the picker's result from onActivityResult until onResume copies the image, then goes
     * back to null.
     */
    private Intent tempData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bike);
        overridePendingTransition(R.anim.slide_in_fromright,R.anim.slide_out_toright);
        // Asks for storage permission as soon as the form opens; the returned flag is ignored here
        // and checked again in pickImage.
        isStoragePermissionGranted();
        bikedb = openOrCreateDatabase("bikelistdb", MODE_PRIVATE, null);
        // reg is the primary key, so inserting a duplicate registration throws the
        // SQLiteConstraintException that add_bike catches.
        bikedb.execSQL("CREATE TABLE IF NOT EXISTS Bikelist(reg VARCHAR NOT NULL, owner VARCHAR,model VARCHAR,make VARCHAR,date UNSIGNEDINT,cc INT, FS INT, FP INT, BS INT, BP INT, PRIMARY KEY (reg));");
        SharedPreferences names = getSharedPreferences("names", MODE_PRIVATE);
        editor = names.edit();
        daters = 0;
//        **Temporary copy of the picked image, cleared on each start
        File src = new File(Environment.getExternalStorageDirectory()+"/My Motors/currTemp");
        // Clears a photo left from an earlier form that was never saved, so it can't be attached
        // to this vehicle.
        if (src.exists()){
            src.delete();
        }
//        ***** Boolean passed to determine editing or adding ***
        editing = getIntent().getBooleanExtra("edit",false);
        registerer = getIntent().getStringExtra("register");
        Button add_butt = (Button)findViewById(R.id.button2);
        Ename = (EditText)findViewById(R.id.editText9);
        Emodel = (EditText)findViewById(R.id.editText);
        Emake = (EditText)findViewById(R.id.editText2);
        Ereg = (EditText)findViewById(R.id.editText8);
        Ecc = (EditText)findViewById(R.id.editText3);
        Efs = (EditText)findViewById(R.id.editText4);
        Efp = (EditText)findViewById(R.id.editText5);
        Ebs = (EditText)findViewById(R.id.editText6);
        Ebp = (EditText)findViewById(R.id.editText7);
        Edate = (TextView)findViewById(R.id.make_date);
        if (editing){
            add_butt.setText("Save");
            ImageView profile = (ImageView) findViewById(R.id.imageView3);
            File pic = new File(Environment.getExternalStorageDirectory()+"/My Motors/"+registerer);
            if (pic.exists()){
                // The first decode reads only the image dimensions, so the sample size can be
                // chosen before the full bitmap is loaded.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pic.getPath(), options);
                int h = options.outHeight;
                int finalscale = 2;
                // Each pass divides the height by the current scale and doubles the scale; for a
                // height of 2000, h becomes 1000 with scale 4, then 250 with scale 8, so the image
                // decodes at one eighth size. A height of 600 or less keeps scale 2.
                while (h > 600){
                    h /= finalscale;
                    finalscale *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = finalscale;
                Bitmap myBit2=BitmapFactory.decodeFile(pic.getPath(),options);
                profile.setImageBitmap(myBit2);
                profile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // reg is the primary key, so the query matches one row at most, and moveToFirst puts
            // the cursor on it.
            Cursor curz = bikedb.rawQuery("SELECT * FROM Bikelist WHERE reg = ?",new String[]{registerer});
            curz.moveToFirst();
            Emodel.setText(curz.getString(curz.getColumnIndex("model")));
            Emake.setText(curz.getString(curz.getColumnIndex("make")));
            Ename.setText(curz.getString(curz.getColumnIndex("owner")));
            // cc is read as text so it can be compared with "0" below.
            String mCC = curz.getString(curz.getColumnIndex("cc"));
            int fs = curz.getInt(curz.getColumnIndex("FS"));
            int fp = curz.getInt(curz.getColumnIndex("FP"));
            int bs = curz.getInt(curz.getColumnIndex("BS"));
            int bp = curz.getInt(curz.getColumnIndex("BP"));
            long date = curz.getLong(curz.getColumnIndex("date"));
            curz.close();
            daters = date;
            // Zero means the field was left blank, because add_bike stores empty fields as "0";
            // such fields stay empty here.
            if (fs!=0){
                Efs.setText(String.valueOf(fs));
            }
            if (fp!=0){
                Efp.setText(String.valueOf(fp));
            }
            if(bs!=0){
                Ebs.setText(String.valueOf(bs));
            }
            if (bp!=0){
                Ebp.setText(String.valueOf(bp));
            }
            if (!mCC.equals("0")){
                Ecc.setText(mCC);
            }
            Calendar c = Calendar.getInstance();
            if (date!=0){
                c.setTimeInMillis(date);
                String nowa = DateFormat
                        .format("dd-MMM-yyyy",c).toString();
                Edate.setText(nowa);
            }
            Ereg.setText(registerer);
            // TYPE_NULL shows the registration without keyboard entry; the update matches on
            // registerer, not on this field.
            Ereg.setInputType(InputType.TYPE_NULL);
        }
    }

//    Overrides back button to delete the image file
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Throws away a picked but unsaved photo so the next form does not show it.
        File src = new File(Environment.getExternalStorageDirectory()+"/My Motors/currTemp");
        if (src.exists()){
            src.delete();
        }
        Toast.makeText(this,"No vehicle added",Toast.LENGTH_SHORT).show();
        finish();
    }

    public void pick_date(View view){
        Calendar c = Calendar.getInstance();
        // The dialog opens on the stored date if one was picked, otherwise on today.
        if (daters!=0){
            c.setTimeInMillis(daters);
        }
        Dialog dialog = new DatePickerDialog(AddBike.this,new PickDate(),
                c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

//    Called on clicking the save or add button
    public void add_bike(View view) {
        String name, model, make, reg,CC, Fs, Fp, Bs, Bp;
        name = Ename.getText().toString();
        model = Emodel.getText().toString();
        make = Emake.getText().toString();
        reg = Ereg.getText().toString();
        // A blank or whitespace-only field is stored as "0". Any other text is stored as typed,
        // and SQLite's INT affinity turns numeric text into a number.
        if (Ecc.getText().toString().trim().equals("")) {
            CC = "0";
        } else {
            CC = Ecc.getText().toString();

        }
        if (Efs.getText().toString().trim().equals("")) {
            Fs = "0";
        } else {Fs=Efs.getText().toString();}
        if (Efp.getText().toString().trim().equals("")) {
            Fp = "0";
        } else Fp=Efp.getText().toString();
        if (Ebs.getText().toString().trim().equals("")) {
            Bs = "0";
        } else Bs=Ebs.getText().toString();
        if (Ebp.getText().toString().trim().equals("")) {
            Bp = "0";
        } else Bp=Ebp.getText().toString();
        if (editing){
//            *****Changing in the main database
            bikedb.execSQL("UPDATE Bikelist SET owner = ?, model = ?, make = ?, date = ?, cc = ?, " +
                    "FS = ?, FP = ?, BS = ?, BP = ? " +
                    "WHERE reg = ?", new Object[]{name, model, make, daters, CC, Fs, Fp, Bs, Bp, registerer});
            File src = new File(Environment.getExternalStorageDirectory()+"/My Motors/currTemp");
            File dest = new File(Environment.getExternalStorageDirectory()+"/My Motors/"+reg);
            File dest2 = new File(Environment.getExternalStorageDirectory()+"/My Motors/"+reg+"2");
            // The picture is replaced only when a new one was picked. The old picture and
            // thumbnail are deleted first so the rename target is free.
            if (src.exists()) {
                if (dest.exists()) {
                    dest.delete();
                    dest2.delete();
                }
                src.renameTo(dest);
                Bitmap myBit=BitmapFactory.decodeFile(dest.getPath());
                // extractThumbnail centre-crops the decoded picture to 60x60 pixels for the small
                // icon file.
                myBit = ThumbnailUtils.extractThumbnail(myBit, 60, 60);
//               *** Saving a small thumbnail icon next to the picture
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(dest2);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    myBit.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    try{
                        if (out!=null){
                            out.close();
                        }
                    } catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
            Toast.makeText(this, "Saved changes", Toast.LENGTH_SHORT).show();
            finish();
        }
        else {
            // Registration, make and model are required when adding a vehicle; owner, date and the
            // numbers may be left empty.
            if (!editing & !reg.equals("") & !make.equals("") & !model.equals("")) {
//                ****Storing new values in the Main database; a taken registration keeps the form open
                try {
                    // Values follow the table's column order: reg, owner, model, make, date, cc,
                    // FS, FP, BS, BP.
                    bikedb.execSQL("INSERT INTO Bikelist VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                            new Object[]{reg, name, model, make, daters, CC, Fs, Fp, Bs, Bp});
                } catch (SQLiteConstraintException e) {
                    Toast.makeText(this, "A vehicle with this registration already exists", Toast.LENGTH_SHORT).show();
                    // Returning here keeps the form open with its contents, so the user can change
                    // the registration and try again.
                    return;
                }
//                ***creating new bike database
                openOrCreateDatabase(reg, MODE_PRIVATE, null).close();
//                ** saving bike registration to shared preference
                editor.putString("curr_bike",reg);
                // MainActivity reads curr_bike on its next launch to open this vehicle's page
                // directly.
                editor.apply();
                Intent page = new Intent(this,bike_page.class);
                File src = new File(Environment.getExternalStorageDirectory()+"/My Motors/currTemp");
                File dest = new File(Environment.getExternalStorageDirectory()+"/My Motors/"+reg);
                File dest2 = new File(Environment.getExternalStorageDirectory()+"/My Motors/"+reg+"2");
                // The thumbnail is made only when a picture was picked.
                if (src.renameTo(dest)) {
                    Bitmap myBit=BitmapFactory.decodeFile(dest.getPath());
                    myBit = ThumbnailUtils.extractThumbnail(myBit, 60, 60);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(dest2);
                        myBit.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        try{
                            if (out!=null){
                                out.close();
                            }
                        } catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }
                // The form finishes after starting bike_page, so Back does not return to it.
                startActivity(page);
                finish();
            } else {
                Toast.makeText(this, "Registration, Model & Make cannot be empty, please specify", Toast
                        .LENGTH_SHORT).show();
            }
        }
    }

    public void pickImage(View view){
//        gets an intent to get image from storage and sets type image
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // When permission is missing, a request is made and no picker opens; the user has to tap
        // again after granting it.
        if (isStoragePermissionGranted()){
            intent.setType("image/*");
//            Sets picker to retrieve only the available photos stored in device
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
            // Request code 7 is the one onActivityResult checks for.
            startActivityForResult(intent,7);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // When returning from the picker, this runs after onActivityResult. A failed copy is
        // ignored, which leaves no currTemp and no preview.
        if (tempData!=null){
            Uri uri = tempData.getData();
            String src = getImagePath(uri);
            File source = new File(src);
            File destination = new File(Environment.getExternalStorageDirectory()+"/My Motors/currTemp");
            try {
                copy(source,destination);
            } catch (Exception e){
            }
            // Cleared so that later resumes do not copy the same image again.
            tempData = null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7 && resultCode == RESULT_OK){
//            **Kept until onResume, where the picked image is copied
            tempData = data;
        }
    }
    private void copy(File source, File destination) throws IOException{
//        copying file from source to destination
        FileChannel in = new FileInputStream(source).getChannel();
        FileChannel out;
        try {
            out = new FileOutputStream(destination).getChannel();
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try{
            // The whole source is copied in one transferTo call; a failure here is only logged and
            // is not passed to the caller.
            in.transferTo(0,in.size(),out);
        } catch (Exception e){
            Log.e("","File not copied function");
        } finally {
            if (in!=null){
                in.close();
            }
            if (out!=null){
                out.close();
            }
        }
        ImageView profile = (ImageView)findViewById(R.id.imageView3);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(destination.getPath(),options);
        int h = options.outHeight;
        int finalscale = 1;
        // Here the scale starts at 1, so a height of 2000 gives scale 2, then 4, then 8 as h goes
        // 2000, 1000, 250. A height of 600 or less decodes at full size.
        while (h > 600){
            h /= finalscale;
            finalscale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = finalscale;
        profile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap myBit2=BitmapFactory.decodeFile(destination.getPath(),options);
        profile.setImageBitmap(myBit2);
    }
//    function for getting the path of the file stored in the device memory
    public String getImagePath(Uri uri){
        Cursor cursor = getContentResolver().query(uri,null,null,null,null);
        cursor.moveToFirst();
        // Column 0 of the first row is taken as a document id, and only the part after its last
        // colon is kept; "image:42" becomes "42".
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media._ID + " = ? ",new String[]{document_id},null);
        cursor.moveToFirst();
        // The DATA column holds the absolute path of the file, which onResume opens as a
        // java.io.File.
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }
    public boolean isStoragePermissionGranted() {
        // Runtime permission requests exist only from API 23 onward; older versions grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            // The request is asynchronous, so false is returned at once. The user's answer arrives
            // in onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return  false;
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked.
        if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_DENIED){
            Toast.makeText(getApplicationContext(),"Cannot add photo without storage permission!",Toast
                    .LENGTH_LONG).show();
        }
    }

    /**
     * Stores the picked date in daters and shows it in dd-MMM-yyyy form in the date label.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            view.updateDate(year, monthOfYear, dayOfMonth);
            Calendar c = Calendar.getInstance();
            // The month is zero-based, as DatePickerDialog supplies it. The time of day stays at
            // the moment of picking, so daters includes the current clock time.
            c.set(year,monthOfYear,dayOfMonth);
            daters = c.getTimeInMillis();
            TextView makeDt = (TextView)findViewById(R.id.make_date);
            String nowa = DateFormat
                    .format("dd-MMM-yyyy",c).toString();
            makeDt.setText(nowa);
        }
    }
    @Override
    public void finish(){
        super.finish();
        // The slide animation is applied on every finish, whether after saving or after Back.
        overridePendingTransition(R.anim.slide_in_fromright,R.anim.slide_out_toright);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Closes the shared handle that onCreate opened.
        bikedb.close();
    }
}
