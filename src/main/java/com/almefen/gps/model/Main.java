package com.almefen.gps.model;

/**
 * The "main" block of current weather and of each 3-hourly step; temp in the requested units.
 */
public class Main {
    private String temp;

    public String getTemp() {
        return temp;
    }
}
