/*
 * Lists the entries of a trip folder in public Documents storage on a background thread. It then
 * shows them in the activity's lstTrips ListView through DRTripsListAdapter on the UI thread.
 * tripsList is written in doInBackground and read in onPostExecute, and AsyncTask runs these in
 * that order.
 */
package com.almefen.gps.webservice;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;

import com.almefen.gps.R;
import com.almefen.gps.adapter.DRTripsListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FetchTripsTask extends AsyncTask<Void,Void,Void> {
    private Activity activity;
    private List<File> tripsList;
    public FetchTripsTask(Activity activity) {
        this.activity = activity;
        this.tripsList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        tripsList = new ArrayList<>();
        File files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/voice_gps_trip/");
        // listFiles returns null if the folder is missing or unreadable, which leaves an empty
        // list and an empty adapter. Subfolders are included as well, and File.listFiles does not
        // guarantee any ordering of entries.
        File[] list = files.listFiles();
        if(list!=null) {
            for (File f : list) {
                tripsList.add(f);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {


        ListView listViewTrips= activity.findViewById(R.id.lstTrips);
        DRTripsListAdapter tripsListAdapter= new DRTripsListAdapter(activity,activity,tripsList);
        listViewTrips.setAdapter(tripsListAdapter);
    }
}
