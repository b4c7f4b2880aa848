/*
 * Trip record holding route points, max and average speed, start and end times, unit and name,
 * stored with Gson as one JSON text file per trip in a folder under the public Documents
 * directory. save writes the file as the trip name plus ".txt" and refuses to overwrite an
 * existing one. getTripData builds the path from its argument without adding an extension, so
 * callers pass the full file name as stored. It returns null when the file cannot be read or
 * parsed.
 */
package com.almefen.gps.comman;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TripData {
    private ArrayList<TripLatLng> directions;
    private float maxSpeed, avgSpeed;
    /**
     * Epoch milliseconds, passed straight to Date by the formatting getters.
     */
    private long tripStartTime, tripEndTime;
    private String tripUnit,tripName;


    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }


    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public long getTripStartTime() {
        return tripStartTime;
    }

    public void setTripStartTime(long tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    public long getTripEndTime() {
        return tripEndTime;
    }

    public void setTripEndTime(long tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    /**
     * A new SimpleDateFormat is created on each call, formatting in the default time zone, for
     * example "Mon, 5 Jan 2024".
     */
    public String getStartTripDateStr() {
        return new SimpleDateFormat(Constants.DATE_FORMAT).format(new Date(tripStartTime));
    }

    public String getStartTripTimeStr() {
        return new SimpleDateFormat(Constants.DATE_FORMAT_TIME).format(new Date(tripStartTime));

    }

    public String getTripDuration() {
        return UIUtils.calculateDuration(this);
    }

    public String getTripUnit() {
        return tripUnit;
    }

    public void setTripUnit(String tripUnit) {
        this.tripUnit = tripUnit;
    }

    public ArrayList<TripLatLng> getDirections() {
        return directions;
    }

    public void setDirections(ArrayList<TripLatLng> directions) {
        this.directions = directions;
    }

    /**
     * Gson serializes every non-transient field, including the full directions list. Returns false
     * with a toast when the name is taken, and false when writing fails.
     */
    public boolean save(Context context) {

        Gson gson = new Gson();

        File pathFinal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File tripsFolder = new File(pathFinal.toString() + Constants.TRIPS_FOLDER);
        if (!tripsFolder.exists()) {
            // If mkdirs fails, the FileWriter below throws IOException, and save returns false.
            tripsFolder.mkdirs();
        }

        File textFile = new File(tripsFolder, this.tripName + ".txt");

        if (textFile.exists()) {
            UIUtils.showToast(context, "\"" + this.tripName + "\" already exist, please specify unique name.");
            return false;
        }

        // Append mode has no effect in practice, because the file was just confirmed not to exist;
        // it ends up holding exactly one JSON object. The writer is closed before true is
        // returned, so a failure while flushing on close is caught and gives false.
        try(BufferedWriter out = new BufferedWriter(new FileWriter(textFile, true))) {
            out.append(gson.toJson(this));
            return true;
        } catch (IOException e) {
            Log.d("exp",e.getMessage());
        }

        return false;

    }

    public static TripData getTripData(String tripName) {
        File pathFinal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File file = new File(pathFinal.toString() + Constants.TRIPS_FOLDER + tripName);
        TripData result = null;
        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file));) {
            String line;
            // readLine drops line breaks, and the joined text still parses, since compact Gson
            // output has no raw newlines.
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            Gson gson = new Gson();
            // For a non-generic class this TypeToken gives the same Type as TripData.class.
            Type type = new TypeToken<TripData>(){}.getType();
            result =  gson.fromJson(text.toString(), type);
        } catch (Exception e) {
            Log.e("ReadWriteFile", e.getMessage());
        }
        return result;
    }

}
