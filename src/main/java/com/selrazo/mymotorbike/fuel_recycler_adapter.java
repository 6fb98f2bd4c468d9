/*
 * Lists the current bike's fuel log entries and fuel reminders in a RecyclerView, one row per
 * bikes_viewholder. Each row shows the entry's date and time, its volume and/or money amount, and
 * either the odometer distance or the reminder time, with icons chosen from the alarm fields. The
 * edit button opens notifTicker for an active reminder, or asks before deleting a plain entry from
 * the fuelLog table and removing it from the list. The adapter's database handle is opened once by
 * the first view holder and is then used by every delete. Unit labels come from the "names"
 * preferences and are read again for each holder.
 */
package com.selrazo.mymotorbike;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class fuel_recycler_adapter extends RecyclerView.Adapter<fuel_recycler_adapter.MyViewHolder> { //recycler for recyclerview
    /**
     * Backing list kept by reference, so deleting a row also removes it from the list the caller
     * passed in.
     */
    private List<bikes_viewholder>bikes;
    public SQLiteDatabase bikedb;
    public class MyViewHolder extends RecyclerView.ViewHolder{ //our viewholder
        private TextView date, fill, kms;
        private ImageView air, logo;
        private ImageButton edit_b;
        /**
         * Unit labels read from preferences when the holder is built, with defaults "km.", "L" and
         * "$".
         */
        private String registerer, distance, volume, money;
        private RelativeLayout relativeLayout;
        private MyViewHolder(View view){
            super(view);
            //all our textview import and imagebutton
            date = (TextView) view.findViewById(R.id.filldate);
            fill = (TextView) view.findViewById(R.id.fill);
            kms = (TextView) view.findViewById(R.id.fill_kms);
            air = (ImageView) view.findViewById(R.id.imageView9);
            edit_b = (ImageButton) view.findViewById(R.id.editButton);
            SharedPreferences names = view.getContext().getSharedPreferences("names", Context.MODE_PRIVATE); //grab which bike is being used
            registerer = names.getString("curr_bike", "");
            // The database file is named after the current bike from the "names" preferences, so
            // each bike has its own database. bikedb belongs to the adapter, and the first holder
            // opens it.
            if (bikedb == null)
                bikedb = view.getContext().openOrCreateDatabase(registerer, Context.MODE_PRIVATE, null); //open db
            distance = names.getString("distance_unit","km.");
            volume = names.getString("volume_unit", "L");
            money = names.getString("money_unit","$");
            logo = (ImageView) view.findViewById(R.id.imageView12);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout10);
        }

    }

    public fuel_recycler_adapter(List<bikes_viewholder>bikesA) {

      bikes = bikesA;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { //inflate viewholder
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fuel_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) { //bind methods
        // pos is captured so the delete callback can remove this row; it is the adapter position
        // at bind time.
        final bikes_viewholder b = bikes.get(position);
        final int pos = position;
        Calendar d  = Calendar.getInstance();
        d.setTimeInMillis(b.date_f);
        String nowa = DateFormat.format("dd-MMM-yyyy", d).toString();
        // date_f holds epoch milliseconds; time_f is appended as stored.
        holder.date.setText(nowa + " at " + b.time_f);
        // These texts are placeholders: fill keeps the model only when neither volume nor amount
        // is present, and kms is always replaced further down.
        holder.fill.setText(b.model);
        holder.kms.setText(b.reg);
        holder.edit_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A nonzero alarm_f marks an active reminder. Opening notifTicker with widget
                // false hides its delete option.
                if(b.alarm_f!=0){ //alrm present?
                    //onclick -- edit reminder
                    Intent tick = new Intent(view.getContext(), notifTicker.class);
                    tick.putExtra("widget", false);
                    tick.putExtra("table", "fuelLog");
                    tick.putExtra("alarmTime", b.alarmDate_f);
                    tick.putExtra("id", b.notif_f);
                    view.getContext().startActivity(tick);
                }
                else {
                    //onclick --- delete
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("Delete fuel log").setMessage("Are you sure you want to delete this entry?\n\n Cannot be undone!")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Rows are matched by date and time, not by an id, so every
                                    // fuelLog row that shares both values is deleted.
                                    bikedb.execSQL("DELETE FROM fuelLog WHERE date = ? AND time = ?", new Object[]{String.valueOf(b.date_f), b.time_f});
                                    bikes.remove(pos);
                                    // The range change after the removal rebinds the later rows,
                                    // so their captured pos values match their new positions.
                                    notifyItemRemoved(pos);
                                    notifyItemRangeChanged(pos, getItemCount());
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            }
        });
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(b.alarm_f!=0){ //alarm present?
                    //onclick -- edit reminder
                    Intent tick = new Intent(view.getContext(), notifTicker.class);
                    tick.putExtra("widget", false);
                    tick.putExtra("table", "fuelLog");
                    tick.putExtra("alarmTime", b.alarmDate_f);
                    tick.putExtra("id", b.notif_f);
                    ((Activity)b.mContext).startActivityForResult(tick, 1);
                }

            }

        });
        // If both volume and amount are present, both are shown, for example "12 L - 30.0 $".
        // Otherwise whichever one is present is shown. b.vol must not be null.
        if(!b.vol.equals("")&b.amnt_f>0){ //get our text correct
            holder.fill.setText(b.vol + " " + holder.volume + " - " + b.amnt_f + " " + holder.money);
        }
        else if(!b.vol.equals("")){
            holder.fill.setText(b.vol + " " + holder.volume);
        }
        else if(b.amnt_f>0){
            holder.fill.setText(Float.toString(b.amnt_f) + " " + holder.money);
        }
        // Both alarm fields are zero only for a plain fuel log; otherwise the row carries a
        // reminder time.
        if(b.alarm_f==0&b.alarmDate_f==0){ //are we a fuel log or alarm
            if(b.km_f > 0) { //no we are a fuel log
                holder.kms.setText(Float.toString(b.km_f) + " " + holder.distance);
            }
            else{
                holder.kms.setText("- -");
            }
            // mil is 1 when the air box was ticked, as notifTicker stores it, and this selects the
            // pressure1 icon.
            if(b.mil == 1){
                holder.air.setImageResource(R.drawable.pressure1);
            }
            else{
                holder.air.setImageResource(R.drawable.pressure2);
            }
            holder.logo.setImageResource(R.drawable.fuel3);

        }
        else{
            // The calendar is reused for the reminder time, shown with a two-digit year and a
            // 24-hour clock.
            d.setTimeInMillis(b.alarmDate_f);
            holder.kms.setText(DateFormat.format("dd-MMM-yy", d).toString() + " at " + DateFormat.format("HH:mm", d).toString());
            holder.air.setImageResource(R.drawable.ic_reminder);
            // alarm_f is 0 with a reminder time set when notifTicker kept the reminder (it sets
            // alarm to 0). The row is then shown like a log with the fuel5 logo, and the distance
            // replaces the reminder time.
            if(b.alarm_f == 0){
                holder.logo.setImageResource(R.drawable.fuel5);
                if(b.mil == 1){
                    holder.air.setImageResource(R.drawable.pressure1);
                }
                else{
                    holder.air.setImageResource(R.drawable.pressure2);
                }
                if(b.km_f > 0) {
                    holder.kms.setText(Float.toString(b.km_f) + " " + holder.distance);
                }
                else{
                    holder.kms.setText("- -");
                }
            }
            // An active reminder keeps the reminder icon and time and gets the fuel4 logo.
            if(b.alarm_f == 1){
                holder.logo.setImageResource(R.drawable.fuel4);
            }
        }

    }
    @Override
    public int getItemCount() {

        return bikes.size();
    }

}
