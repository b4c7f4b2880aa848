/*
 * Sets the trips layout, then hands this activity to a new FetchTripsTask and starts it; the
 * screen does nothing else itself.
 */
package com.almefen.gps.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.almefen.gps.R;
import com.almefen.gps.webservice.FetchTripsTask;

/**
 * Lists the saved trips (Documents/voice_gps_trip) in lstTrips through FetchTripsTask.
 */
public class TripsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);
        new FetchTripsTask(this).execute();
    }
}
