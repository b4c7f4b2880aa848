/*
 * Displays nearby-place search results as colored cards in a list, showing each feature's full
 * address. Rows are reused through the usual ArrayAdapter pattern. A new row is inflated only when
 * none is supplied, and its looked-up views are cached in the row's tag for later calls.
 */
package com.almefen.gps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.almefen.gps.R;

import java.util.List;

public class DRNearbySearchResultAdapter extends ArrayAdapter<com.almefen.gps.nearbyplacesresponse.Feature> implements View.OnClickListener {

    private List<com.almefen.gps.nearbyplacesresponse.Feature> dataSet;
    Context mContext;

    /**
     * Only cityName and cardViewItem are looked up; the other fields stay null.
     */
    private static class ViewHolder {
        TextView txtVersion;
        TextView txtType;
        ImageView info;
        TextView cityName;
        CardView cardViewItem;
    }

    public DRNearbySearchResultAdapter(List<com.almefen.gps.nearbyplacesresponse.Feature> data, Context context) {
        // Passing the list to the super constructor makes getCount and getItem read from it.
        super(context, R.layout.suggested_cities_list_item, data);
        this.dataSet = data;
        this.mContext = context;
    }

    public static int[] cardBgColors = {
            R.color.greenDimColor,
            R.color.orangeDimColor,
            R.color.blueDimColor,
            R.color.redDimColor,
            R.color.purpleDimColor};


    @Override
    public void onClick(View v) {

    }

    /**
     * Holds the position most recently passed to getView; it starts at -1 before any row is drawn.
     */
    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        com.almefen.gps.nearbyplacesresponse.Feature user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.suggested_cities_list_item, parent, false);
            viewHolder.cityName = (TextView) convertView.findViewById(R.id.cityName);
            viewHolder.cardViewItem = (CardView) convertView.findViewById(R.id.cardViewItem);

            result = convertView;

            // Storing the holder in the tag lets the else branch recover it when this view comes
            // back recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        lastPosition = position;

        // Shows the address from the feature's properties. The card color cycles by position
        // modulo 5, so position 6 uses orangeDimColor.
        viewHolder.cityName.setText(user.getProperties().getFull_address());
        viewHolder.cardViewItem.setCardBackgroundColor(mContext.getResources().
                getColor(cardBgColors[position % 5]));

        // Return the completed view to render on screen
        return convertView;
    }
}
