package com.selrazo.mymotorbike;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of the bike list. Tapping a bike makes it the current bike ("curr_bike") and opens its
 * dashboard.
 */
public class bikes_recycler_adapter extends RecyclerView.Adapter<bikes_recycler_adapter.MyViewHolder> {

    private List<bikes_viewholder> bikes;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView model, make, reg;
        public ImageView thumb;

        public MyViewHolder(View view) {
            super(view);
            model = (TextView) view.findViewById(R.id.bikeModel);
            make = (TextView) view.findViewById(R.id.bikeMake);
            reg = (TextView) view.findViewById(R.id.bikeReg);
            thumb = (ImageView) view.findViewById(R.id.bikeThumb);
        }
    }

    public bikes_recycler_adapter(List<bikes_viewholder> bikeList) {
        this.bikes = bikeList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bike_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final bikes_viewholder b = bikes.get(position);
        holder.model.setText(b.model);
        holder.make.setText(b.make);
        holder.reg.setText(b.reg);
        // The 60x60 thumbnail AddBike saves next to the picture, under the registration plus "2".
        File thumb = new File(Environment.getExternalStorageDirectory() + "/My Motors/" + b.reg + "2");
        if (thumb.exists()) {
            holder.thumb.setImageBitmap(BitmapFactory.decodeFile(thumb.getPath()));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                context.getSharedPreferences("names", Context.MODE_PRIVATE).edit()
                        .putString("curr_bike", b.reg).apply();
                // An open dashboard below the list is brought back and rebuilt for the new bike.
                Intent page = new Intent(context, bike_page.class);
                page.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(page);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bikes.size();
    }
}
