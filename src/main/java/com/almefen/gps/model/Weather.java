package com.almefen.gps.model;

/**
 * One sky condition: its text and OpenWeatherMap icon code (e.g. "10d").
 */
public class Weather {
    private String description;
    private String icon;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
