/*
 * Shows saved favourite locations as colored cards in a RecyclerView and turns taps into
 * navigation. Each card binds a location name and a date-time string from the list. Its delete
 * button reports the item id to the owning fragment through BookMarkDeleteCallBack. Tapping the
 * card writes origin, destination and address into static fields on DRConstans and then starts
 * RouteDrawActivity. The adapter holds the list it was given by reference, so the fragment must
 * notify the adapter after changing that list.
 */
package com.almefen.gps.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.geojson.Point;
import com.almefen.gps.Interface.BookMarkDeleteCallBack;
import com.almefen.gps.R;
import com.almefen.gps.RouteDrawActivity;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.database.LocationHistoryModel;
import com.almefen.gps.fragment.DRFavouriteFragment_Main;

import java.util.List;

public class DRFavouritListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mCurrentActivity;

    DRFavouriteFragment_Main drFavouriteFragment;
    List<LocationHistoryModel> list;
    BookMarkDeleteCallBack bookMarkDeleteCallBack;



    public DRFavouritListAdapter(Context mCurrentActivity, DRFavouriteFragment_Main drFavouriteFragment,
                                 List<LocationHistoryModel> list) {
        this.mCurrentActivity = mCurrentActivity;
        this.list = list;
        // The same fragment object fills both fields, so DRFavouriteFragment_Main must implement
        // BookMarkDeleteCallBack.
        this.bookMarkDeleteCallBack = drFavouriteFragment;
        this.drFavouriteFragment = drFavouriteFragment;
    }


    public static final int VIEW_ONE = 0x01;
    public static final int VIEW_TWO = 0x02;

    /**
     * Card colors cycle through these five entries by position modulo 5, so position 7 gets index
     * 2, blueDimColor.
     */
    public static int[] cardBgColors = {
            R.color.greenDimColor,
            R.color.orangeDimColor,
            R.color.blueDimColor,
            R.color.redDimColor,
            R.color.purpleDimColor};

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports VIEW_ONE, so onBindViewHolder always takes its binding branch and
        // VIEW_TWO is never produced.
        int viewType;
        viewType = VIEW_ONE;
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View convertView;

        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_list_item, parent, false);
        return new ViewHolder(convertView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == VIEW_ONE) {
            try {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.locationNameTv.setText(list.get(position).getLocationName());
                holder.dateTimeTv.setText(list.get(position).getDateTime());


                holder.btnDeleteBookMarkedItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first argument is always 0; the second is the stored id of the row
                        // at the bound position.
                        bookMarkDeleteCallBack.onDeleteBookMark(0, list.get(position).getId());
                    }
                });
                // getColor turns the resource id into an ARGB value before it is applied to the
                // card.
                holder.cardViewItem.setCardBackgroundColor(mCurrentActivity.getResources().getColor(cardBgColors[position % 5]));
            } catch (Exception e) {
                // A binding failure is only logged, leaving that card partly filled.
                Log.e("SpouseListAdapter", "Error is:" + e);
            }
        }
    }

    public class ViewHolderTop extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolderTop(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {

        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView locationNameTv, dateTimeTv;
        RelativeLayout btnDeleteBookMarkedItem;
        CardView cardViewItem;


        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            locationNameTv = (TextView) view.findViewById(R.id.locationNameTv);
            dateTimeTv = view.findViewById(R.id.dateTimeTv);
            cardViewItem = view.findViewById(R.id.cardViewItem);
            btnDeleteBookMarkedItem = view.findViewById(R.id.btnDeleteBookMarkedItem);

        }

        @Override
        public void onClick(View v) {
            // Uses the last known location held on DRConstans as the origin; when it is null, the
            // origin becomes latitude 0, longitude 0.
            Location location = DRConstans.Mcurrentlocation;
            double latitude = 0d, longitude = 0d;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            try {
                // Point.fromLngLat takes longitude first, so the arguments here and below are in
                // that order.
                DRConstans.origonPosition = Point.fromLngLat(longitude, latitude);
                // getAdapterPosition gives the row's position at the moment of the tap.
                DRConstans.destinationPosition = Point.fromLngLat(list.get(getAdapterPosition()).getLongitude(),
                        list.get(getAdapterPosition()).getLatitude());
                DRConstans.destinationAddress = list.get(getAdapterPosition()).getLocationName();
                drFavouriteFragment.getActivity().startActivity(new Intent(drFavouriteFragment.getActivity(), RouteDrawActivity.class));
            } catch (Exception e) {
                // Any failure while preparing or starting the route screen is reported with a
                // short toast.
                Toast.makeText(drFavouriteFragment.getActivity(), "Something went Wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
