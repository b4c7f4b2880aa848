/*
 * Supplies cells for a grid of nearby-place categories from three parallel arrays: a name, an icon
 * resource and a background color resource per position. The count comes from the names array, so
 * the icon and color arrays need at least as many entries, and entries at the same index belong
 * together.
 */
package com.almefen.gps.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.gps.R;

public class DRNearbyPlacesGridAdapter extends BaseAdapter {
    Context context;
    int[] GridImages;
    String[] placesNameList;
    int[] bgColors;
    /**
     * Because this field is static, all instances share it, and it holds the inflater of whichever
     * adapter was constructed last.
     */
    private static LayoutInflater inflater = null;

    public DRNearbyPlacesGridAdapter(Context context, String[] AppName, int[] Imageid, int[] bgColors) {

        this.placesNameList = AppName;
        this.context = context;
        this.GridImages = Imageid;
        this.bgColors = bgColors;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return placesNameList.length;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than a data object.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView grid_item_name;
        ImageView grid_icon;
        RelativeLayout item_bg;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        // Inflates a fresh row on every call and ignores convertView, so no holder is kept between
        // calls.
        rowView = inflater.inflate(R.layout.item_gridlayout, null);
        holder.grid_item_name = (TextView) rowView.findViewById(R.id.grid_item_name);
        holder.grid_icon = (ImageView) rowView.findViewById(R.id.grid_icon);
        holder.item_bg = (RelativeLayout) rowView.findViewById(R.id.item_bg);

        holder.grid_item_name.setText(placesNameList[position]);
        holder.grid_icon.setImageResource(GridImages[position]);

        // Tints the existing background drawable with the color at this position; SRC_ATOP keeps
        // the drawable's shape and replaces its color.
        holder.item_bg.getBackground().setColorFilter(context.getResources().getColor(bgColors[position]), PorterDuff.Mode.SRC_ATOP);

        return rowView;
    }

}
