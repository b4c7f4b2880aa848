/*
 * Lists saved trip files with their name and last-modified date, each row carrying a delete
 * button. Deleting goes through a confirmation dialog. On confirmation, the file is removed from
 * storage, FetchTripsTask is started with the activity, and a toast reports the deletion.
 */
package com.almefen.gps.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.gps.R;
import com.almefen.gps.comman.UIUtils;
import com.almefen.gps.listeners.DialogListener;
import com.almefen.gps.webservice.FetchTripsTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

public class DRTripsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    SimpleDateFormat sdf;
    Typeface typeNormal;
    Context mContext;
    Activity ac;
    private List<File> tripList;


    public DRTripsListAdapter(Context context,  Activity ac,List<File> appList) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.ac = ac;
        this.tripList = appList;
        // Loads the font from assets once per adapter, so every row reuses the same Typeface.
        typeNormal = Typeface.createFromAsset(context.getAssets(),"fonts/NEXA_LIGHT.OTF");
        // Day first, then month, then four-digit year.
        sdf = new SimpleDateFormat("dd/MM/yyyy");
    }

    @Override
    public int getCount() {
        return tripList.size();
    }

    @Override
    public Object getItem(int i) {
        return tripList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View rowView = view;
        // A recycled row is reused as is; the views below are looked up again on each call and
        // every field is rewritten, so no text from an earlier row remains.
        if(view==null)
            rowView = inflater.inflate(R.layout.trips_list_row, viewGroup, false);

        File trip = tripList.get(position);

        TextView date = (TextView)rowView.findViewById(R.id.lblTripDate);
        TextView tripText = (TextView)rowView.findViewById(R.id.lblTrip);
        RelativeLayout rl = rowView.findViewById(R.id.btnDeleteTrip);

        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UIUtils.showConfirmDialog(mContext, mContext.getString(R.string.confirmation), new DialogListener() {
                    @Override
                    public void ok() {
                        // Reads the item at the position captured when this row was bound, then
                        // deletes the file it refers to.
                        Object item1 = getItem(position);
                        if (item1 != null) {
                            ((File) item1).delete();
                            new FetchTripsTask(ac).execute();
                            UIUtils.showToast(mContext, mContext.getString(R.string.fileDeleted));
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });

        // The quoted pattern matches ".txt" literally. For example, "Trip1.txt" shows as
        // "Trip1".
        tripText.setText(trip.getName().split(java.util.regex.Pattern.quote(".txt"))[0]);
        date.setTypeface(typeNormal);
        tripText.setTypeface(typeNormal);
        // lastModified gives milliseconds since the epoch, which SimpleDateFormat formats as a
        // Number; a missing file yields 0, the epoch itself.
        date.setText(""+sdf.format(trip.lastModified()));
        return rowView;
    }
}
