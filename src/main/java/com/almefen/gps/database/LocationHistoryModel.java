package com.almefen.gps.database;

/**
 * One row of the History table: a saved place with its name, when it was saved, its bookmark, home
 * and work flags (1 means set) and its coordinates.
 */
public class LocationHistoryModel {
    private final int id;
    private final String locationName;
    private final String dateTime;
    private final int bookmark;
    private final int home;
    private final int work;
    private final String date;
    private final String time;
    private final double latitude;
    private final double longitude;

    /** A row as MySQLiteHelper reads it back; Date and Time are not read. */
    public LocationHistoryModel(int id, String locationName, String dateTime, int bookmark, int home, int work,
                                double latitude, double longitude) {
        this(id, locationName, dateTime, bookmark, home, work, null, null, latitude, longitude);
    }

    public LocationHistoryModel(int id, String locationName, String dateTime, int bookmark, int home, int work,
                                String date, String time, double latitude, double longitude) {
        this.id = id;
        this.locationName = locationName;
        this.dateTime = dateTime;
        this.bookmark = bookmark;
        this.home = home;
        this.work = work;
        this.date = date;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int isBookMarked() {
        return bookmark;
    }

    public int getIsAddedToHome() {
        return home;
    }

    public int getIsAddedToWork() {
        return work;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
