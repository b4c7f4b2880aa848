package com.almefen.gps.comman;

import android.location.Location;

import com.almefen.gps.model.dailyModels.WeatherForecastDailyByCoordModel;
import com.mapbox.geojson.Point;

/**
 * Values shared between screens. The two base URLs are settings: the system properties gps.mapbox.base and
 * gps.weather.base point them elsewhere (the stub servers in local runs and tests).
 */
public class DRConstans {
    public static Location Mcurrentlocation;
    public static Point origonPosition;
    public static Point destinationPosition;
    public static String destinationAddress;
    public static String CompleteAddress;
    public static WeatherForecastDailyByCoordModel sunRiseModel;

    public static final String MAPBOX_API_BASE = System.getProperty("gps.mapbox.base", "https://api.mapbox.com");
    public static final String WeatherDetails_BASE_URL = System.getProperty("gps.weather.base", "https://api.openweathermap.org/");
    public static final String AppID_OpenWeatherMap = "YOUR_OPENWEATHERMAP_APP_ID";
    public static final String TempUnitOpenWeatherMap = "metric";
}
