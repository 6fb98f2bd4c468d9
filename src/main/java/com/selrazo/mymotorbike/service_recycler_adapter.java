/*
 * Binds the list of bikes_viewholder entries built by the service fragment to service-log rows,
 * showing the date, title and description. A plain entry shows its km and amount. An entry with a
 * reminder shows the reminder time instead. For plain entries, the edit button deletes the
 * matching serviceLog row after confirmation and tapping the row toggles its description. For
 * entries with alarm set, both the button and the row open notifTicker. All holders of one adapter
 * share a single database handle.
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

public class service_recycler_adapter extends RecyclerView.Adapter<service_recycler_adapter.MyViewHolder> {

    /**
     * This is the caller's own list, not a copy, so deleting here also removes the entry from the
     * list the fragment built.
     */
    private List<bikes_viewholder> bikes;
    /**
     * Opened by the first holder that is created, from the curr_bike preference at that time.
     */
    public SQLiteDatabase bikedb;

    /**
     * This is an inner class so that its constructor can set the adapter's shared bikedb. Unit
     * strings are read from preferences when a holder is created. Reused holders therefore keep
     * the units that were in effect at that time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date, title, desc, km, amnt;
        public ImageView logo,rem;
        public ImageButton edit_b;
        public String registerer;
        public String distance, volume, money;
        public RelativeLayout relativeLayout;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.textView16);
            title = (TextView) view.findViewById(R.id.textView13);
            desc = (TextView) view.findViewById(R.id.textView15);
            km = (TextView) view.findViewById(R.id.textView14);
            amnt = (TextView) view.findViewById(R.id.textView10);
            edit_b = (ImageButton) view.findViewById(R.id.imageButton3);
            SharedPreferences names = view.getContext().getSharedPreferences("names", Context.MODE_PRIVATE);
            registerer = names.getString("curr_bike", "");
            // Only the first holder opens the database. Later holders reuse that handle, so every
            // delete goes to the bike that was current when the first row was created.
            if (bikedb == null)
                bikedb = view.getContext().openOrCreateDatabase(registerer,Context.MODE_PRIVATE,null);
            distance = names.getString("distance_unit", "km.");
            volume = names.getString("volume_unit", "L");
            money = names.getString("money_unit", "$");
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_service_list);
            logo =(ImageView) view.findViewById(R.id.imageView7);
            rem = (ImageView) view.findViewById(R.id.imageView10);

        }
    }


    public service_recycler_adapter(List<bikes_viewholder> bikeList) {
        this.bikes = bikeList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final bikes_viewholder b = bikes.get(position);
        // The position is captured at bind time, so the delete dialog relies on the range refresh
        // below to rebind shifted rows with their new positions.
        final int pos = position;

        holder.edit_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alarm_s of 0 means the entry has no active reminder, so the button acts as a
                // delete.
                if(b.alarm_s==0){
                    new AlertDialog.Builder(view.getContext())
                            .setTitle("Delete service log")
                            .setMessage("Are you sure you want to delete this entry?\n\n Cannot be undone!")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row is identified only by its date and time values, and
                                    // every serviceLog row matching both is deleted.
                                    bikedb.execSQL("DELETE FROM serviceLog WHERE date = ? AND time = ?", new Object[]{b.date_s, b.time_s});
                                    bikes.remove(pos);
                                    notifyItemRemoved(pos);
                                    // This rebinds every row from pos onward so their listeners
                                    // capture new indexes. For example, after deleting index 2 of
                                    // 5, the old index 3 becomes 2, and its button must now remove
                                    // index 2.
                                    notifyItemRangeChanged(pos, getItemCount());
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }})
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
                else {
                    // This cast requires the context stored in the entry to be an Activity. The
                    // service fragment passes its getContext(), which is the hosting activity.
                    Intent tick = new Intent(view.getContext(),notifTicker.class);
                    tick.putExtra("widget",false);
                    tick.putExtra("table","serviceLog");
                    tick.putExtra("alarmTime",b.alarmDate_s);
                    tick.putExtra("id",b.notif_s);
                    ((Activity) b.mContext).startActivityForResult(tick,1);
                }
            }
        });

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(b.alarm_s==0) {
                    // view is the clicked row layout, so this looks up the description inside that
                    // row only.
                    TextView desc = (TextView) view.findViewById(R.id.textView15);
                    // An entry with an empty description never expands.
                    if (!b.desc.equals("")) {
                        if (desc.getVisibility() == View.VISIBLE) {
                            desc.setVisibility(View.GONE);
                        } else {
                            desc.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Unlike the edit button, the row tap uses plain startActivity, so no result
                    // is returned.
                    Intent tick = new Intent(view.getContext(),notifTicker.class);
                    tick.putExtra("widget",false);
                    tick.putExtra("table","serviceLog");
                    tick.putExtra("alarmTime",b.alarmDate_s);
                    tick.putExtra("id",b.notif_s);
                    view.getContext().startActivity(tick);
                }
            }
        });

        // One Calendar is reused, first for the entry's date and later for its alarm time.
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(b.date_s);
        String nowa = DateFormat.format("dd-MMM-yyyy", d).toString();
        holder.date.setText(nowa+" at "+b.time_s);

        holder.title.setText(b.title);

        if(b.desc.equals("")){
            holder.desc.setVisibility(View.GONE);
        } else {
            holder.desc.setText(b.desc);
        }

        // Both conditions are evaluated because & is used, but the result is the same as with &&.
        // The entry counts as a plain log only when it has no alarm flag and no stored alarm time.
        if (b.alarm_s==0 & b.alarmDate_s == 0) {
            if(b.km_s>0) {
                holder.km.setText(b.km_s + " " + holder.distance);
            } else {
                holder.km.setText("");
            }
            // Zero or negative amounts, like zero or negative km, are shown as blank.
            if(b.amnt_s>0) {
                holder.amnt.setText(b.amnt_s + " " + holder.money);
            }else {
                holder.amnt.setText("");
            }
            holder.logo.setImageResource(R.drawable.ic_service);
            holder.rem.setVisibility(View.GONE);
        } else {
            d.setTimeInMillis(b.alarmDate_s);
            // The amount field is reused to show the reminder's date and time, formatted as
            // dd-MMM-yy at HH:mm.
            holder.amnt.setText(DateFormat.format("dd-MMM-yy", d).toString()+" at "+DateFormat.format("HH:mm", d).toString());
            holder.rem.setVisibility(View.VISIBLE);
            holder.rem.setImageResource(R.drawable.ic_reminder);
            // An entry with a stored alarm time but alarm_s of 0 shows km and amount again, with a
            // different logo and no reminder icon.
            if(b.alarm_s==0) {
                holder.logo.setImageResource(R.drawable.ic_service3);
                holder.rem.setVisibility(View.GONE);
                if (b.km_s > 0) {
                    holder.km.setText(b.km_s + " " + holder.distance);
                } else {
                    holder.km.setText("");
                }
                if (b.amnt_s > 0) {
                    holder.amnt.setText(b.amnt_s + " " + holder.money);
                } else {
                    holder.amnt.setText("");
                }
            }
            // An active reminder keeps the time in the amount field and blanks the km field.
            if(b.alarm_s == 1){
                holder.logo.setImageResource(R.drawable.ic_service2);
                holder.km.setText("");
            }

        }
    }

    @Override
    public int getItemCount() {
        return bikes.size();
    }

}
