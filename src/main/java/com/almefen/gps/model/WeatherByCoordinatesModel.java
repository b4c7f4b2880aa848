package com.almefen.gps.model;

import java.util.List;

/**
 * Current weather at a point, as OpenWeatherMap's /data/2.5/weather answers it (Gson). dt is Unix seconds.
 */
public class WeatherByCoordinatesModel {
    private String dt;
    private List<Weather> weather;
    private Main main;

    public String getDt() {
        return dt;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }
}
