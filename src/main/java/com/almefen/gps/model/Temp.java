package com.almefen.gps.model;

/**
 * The "temp" block of one day of the daily forecast.
 */
public class Temp {
    private String day;

    public String getDay() {
        return day;
    }
}
