/*
 * Fills a horizontal RecyclerView on the route screen with nearby-place categories, each an icon
 * and a name from two parallel arrays. A tap on a row sends that row's name to the
 * NearbyListClickCallBack given at construction, so the receiver identifies the category by its
 * display string.
 */
package com.almefen.gps.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almefen.gps.Interface.NearbyListClickCallBack;
import com.almefen.gps.R;
import com.almefen.gps.RouteDrawActivity;

public class DRNearbyPlacesHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    RouteDrawActivity mContext;
    int[] gridImages;
    String[] placesNameList;
    NearbyListClickCallBack nearbyListClickCallBack;


    public DRNearbyPlacesHorizontalAdapter(RouteDrawActivity mContext, int[] gridImages,
                                           String[] placesNameList, NearbyListClickCallBack nearbyListClickCallBack) {
        this.mContext = mContext;
        this.gridImages = gridImages;
        this.placesNameList = placesNameList;
        this.nearbyListClickCallBack = nearbyListClickCallBack;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_route_act, parent, false);
        return new ViewHolder(convertView);


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.grid_icon.setImageResource(gridImages[position]);
            holder.grid_item_name.setText(placesNameList[position]);

        } catch (Exception e) {
            Log.e("SpouseListAdapter", "Error is:" + e);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the icon array, so placesNameList needs at least as many entries; if a
        // name is missing, binding throws, and the error is caught and logged.
        return gridImages.length;
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView grid_item_name;
        ImageView grid_icon;

        public ViewHolder(View view) {
            super(view);
            grid_icon = (ImageView) view.findViewById(R.id.grid_icon);
            grid_item_name = (TextView) view.findViewById(R.id.grid_item_name);
            // Registering the listener on the whole item view makes a tap anywhere in the row
            // count.
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition picks the name for the row's position at tap time.
            nearbyListClickCallBack.onListItemClick(placesNameList[getAdapterPosition()]);

        }
    }
}
