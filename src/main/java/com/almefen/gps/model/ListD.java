package com.almefen.gps.model;

/**
 * One day of the daily forecast. dt, sunrise and sunset are Unix seconds.
 */
public class ListD {
    private String dt;
    private Temp temp;
    private String sunrise;
    private String sunset;

    public String getDt() {
        return dt;
    }

    public Temp getTemp() {
        return temp;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }
}
