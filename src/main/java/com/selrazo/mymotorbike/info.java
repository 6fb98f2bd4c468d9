/*
 * Shows the current bike's details from the Bikelist table in the shared "bikelistdb" database: a
 * profile picture, model and make, registration, owner, engine size, tyre sizes and pressures, and
 * the build date with the bike's age. onCreateView reads the current bike name from the "names"
 * preferences and loads a downsampled picture from external storage. It then queries the bike's
 * row, fills in or hides each view, and closes the cursor and database before returning the view.
 * Tapping the picture shows it in a popup, and tapping the build date label opens a date picker
 * only while editmode is true. The host activity must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
package com.selrazo.mymotorbike;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

public class info extends Fragment { //main fragment
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Current bike name; it is the Bikelist reg key and the picture's file name.
     */
    private String registerer;
    private SQLiteDatabase bikelistdb;
    /**
     * When true, a tap on makeDateLabel opens the date picker.
     */
    private boolean editmode;
    private TextView makeDateLabel;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public info() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment info.
     */
    // TODO: Rename and change types and number of parameters
    public static info newInstance(String param1, String param2) {
        // The two strings go in the arguments bundle, so they come back in onCreate even after the
        // fragment is recreated.
        info fragment = new info();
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
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        final SharedPreferences names = getActivity().getSharedPreferences("names", Context.MODE_PRIVATE);
        bikelistdb = getActivity().openOrCreateDatabase("bikelistdb",Context.MODE_PRIVATE,null);
        registerer = names.getString("curr_bike", ""); //get bike name
        final ImageView profile = (ImageView) v.findViewById(R.id.imageView8); //import profile pic and set it
        // The picture path is the external storage root, a "My Motors" folder and the bike name.
        File pic =new File(Environment.getExternalStorageDirectory()+"/My Motors/"+registerer); //attempt to import picture
        final Bitmap myBit2;
        if (pic.exists()) { //downscale it
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the bounds, which gives the height without loading any
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pic.getPath(), options);
            int h = options.outHeight;
            int scale = 2;
            int finalscale = 2;
            // The height is divided by a doubling factor until it is 600 or less. For example, a
            // height of 2000 becomes 1000 with scale 4, then 250 with scale 8, so inSampleSize is
            // 8. Any height of 600 or less keeps inSampleSize 2.
            while(h>600){
                h/=scale;
                scale*=2;
                finalscale = scale;
            }
            options.inJustDecodeBounds=false;
            options.inSampleSize = finalscale;
            myBit2 = BitmapFactory.decodeFile(pic.getPath(), options);
            profile.setImageBitmap(myBit2);
            profile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup has no title bar and reuses the same downsampled bitmap.
                    final Dialog pop = new Dialog(getContext()); //profile popup
                    pop.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pop.setContentView(R.layout.profile_popup);
                    ImageView prof = (ImageView) pop.findViewById(R.id.imageView11);
                    prof.setImageBitmap(myBit2);
                    pop.show();

                }
            });
        }




        // A row must exist for registerer, because the reads below use the first row without
        // checking that the cursor moved.
        Cursor curz = bikelistdb.rawQuery("SELECT * FROM Bikelist WHERE reg = ?",new String[]{registerer});
        TextView label = (TextView) v.findViewById(R.id.textView);
        TextView regi = (TextView) v.findViewById(R.id.textView29);
        TextView ownerText = (TextView) v.findViewById(R.id.textView31);
        TextView ownerLabel = (TextView) v.findViewById(R.id.textView30);
        TextView makeDate = (TextView) v.findViewById(R.id.textView32);
        TextView ageLabel = (TextView) v.findViewById(R.id.textView33);
        TextView age = (TextView) v.findViewById(R.id.textView34);
        makeDateLabel = (TextView) v.findViewById(R.id.make_date2);
        TextView engine = (TextView) v.findViewById(R.id.editText3);
        TextView FS = (TextView) v.findViewById(R.id.editText19);
        TextView FP = (TextView) v.findViewById(R.id.editText20);
        TextView BS = (TextView) v.findViewById(R.id.editText21);
        TextView BP = (TextView) v.findViewById(R.id.editText22);
        final RelativeLayout relative2 = (RelativeLayout) v.findViewById(R.id.relativeInfo22);
        curz.moveToFirst();
        String model = curz.getString(curz.getColumnIndex("model"));
        String make = curz.getString(curz.getColumnIndex("make"));
        String owner = curz.getString(curz.getColumnIndex("owner"));
        String cc = curz.getString(curz.getColumnIndex("cc"));
        long date = curz.getLong(curz.getColumnIndex("date"));
        int fs = curz.getInt(curz.getColumnIndex("FS"));
        int fp = curz.getInt(curz.getColumnIndex("FP"));
        int bs = curz.getInt(curz.getColumnIndex("BS"));
        int bp = curz.getInt(curz.getColumnIndex("BP"));
        // The details panel is hidden when the engine size and all four tyre values are zero. cc
        // must parse as an integer, or Integer.valueOf throws NumberFormatException.
        if(bp==0 & Integer.valueOf(cc) ==0 & fs==0 & fp==0 & bs==0){
            relative2.setVisibility(View.GONE);
        }
        if(fs !=0){
            FS.setText("size: " + String.valueOf(fs));
        }
        if(fp !=0){
            FP.setText(String.valueOf(fp) + " psi");
        }
        if(bs !=0){
            BS.setText("size: " + String.valueOf(bs));
        }
        if(bp !=0){
            BP.setText(String.valueOf(bp) + " psi");
        }
        Calendar c = Calendar.getInstance();
        if (date!=0){
             c.setTimeInMillis(date);
             // The age is approximate: whole days divided by 365 give years, the remainder divided
             // by 30 gives months, and the rest are days. For example, 400 days shows "1 y 1 m 5
             // d".
             long d = System.currentTimeMillis() - c.getTimeInMillis();
             long y = (d/(1000*60*60*24))/365;
             long m = ((d/(1000*60*60*24))%365)/30;
             long da = (((d/(1000*60*60*24))%365)%30);
             String nowa = DateFormat.format("dd-MMM-yyyy", c).toString();
             makeDate.setText(nowa);
             age.setText(y + " y "+ m + " m "+ da + " d");
        } else {
            makeDateLabel.setVisibility(View.GONE);
            makeDate.setVisibility(View.GONE);
            ageLabel.setVisibility(View.GONE);
            age.setVisibility(View.GONE);
        }
        label.setText(model + " " + make);
        regi.setText(registerer);
        // An owner that is empty or only spaces hides both the owner text and its label.
        if(!owner.trim().equals("")){
            ownerText.setText(owner);
        }
        else{
            ownerText.setVisibility(View.GONE);
            ownerLabel.setVisibility(View.GONE);
        }
        // cc is compared as a string, so only exactly "0" leaves the engine text unset.
        if(!cc.equals("0")) {
            engine.setText("Engine: " + cc + " CC");
        }
        makeDateLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(editmode) {
                    Calendar c = Calendar.getInstance();
                    Dialog dialog = new DatePickerDialog(getContext(), new PickDate(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            }
        });
        // Every value has already been read into views, and the listeners use only makeDateLabel,
        // so the cursor and database can be closed here.
        bikelistdb.close();
        curz.close();
        return v;
    }
    public void onButtonPressed(Uri uri) {
        // Forwards the uri to the host activity only while the fragment is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    private class PickDate implements DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Moves the picker to the chosen date; the label below gets it in month/day/year
            // order.
            view.updateDate(year, monthOfYear, dayOfMonth);
            // monthOfYear from the picker is zero-based, so one is added for display.
            makeDateLabel.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity becomes the listener here, so any host that does not implement the
        // interface fails as soon as it attaches.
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
        // Cleared so that onButtonPressed sends nothing after the fragment is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
