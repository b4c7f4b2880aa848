/*
 * Interface used only as a holder for shared constants: runtime permission request codes,
 * speed-alert defaults, storage folder names, and date and number format patterns.
 */
package com.almefen.gps.comman;

public interface Constants {

    int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 1;
    int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 3;
    int REQUEST_PERMISSION_ACCESS_LOCATION = 4;
    int REQUEST_PERMISSION_ACCESS_LOCATION_NearbyPlaces = 5;
    int REQUEST_PERMISSION_ACCESS_LOCATION_HomeFragment = 6;
    int REQUEST_PERMISSION_ACCESS_LOCATION_LocationActivity = 6;

    int REQUEST_PERMISSION_ACCESS_LOCATION_Weather = 10;
    int RETURN_FROM_GPS_SETTINGS = 100;


    /**
     * Both units begin with a space so they can be appended straight after a number.
     */
    String SPEED_UNIT_KM = " km/h";
    String SPEED_UNIT_M = " m/h";
    /**
     * These limits are in the default unit below, km/h.
     */
    int DEFULT_SPEED_LOWER_LIMIT = 8, DEFULT_SPEED_UPPER_LIMIT = 80;
    String DEFULT_SPEED_UNIT = SPEED_UNIT_KM;
    int DEFULT_VOCAL_INTERVAL_UPDATE = 5;
    String SPEEDOMETER_SCREEN_IMAGES = "/SpeedoMeterImages/";
    String TRIPS_FOLDER = "/voice_gps_trip/";
    /**
     * A DecimalFormat pattern that keeps no decimals, so 42.6 is spoken as "43".
     */
    String SPEED_FORMAT_FOR_SPEAK = "#0";
    String TRIP_JSON = "trip_json";
    String DATE_FORMAT = "EEE, d MMM yyyy";
    String DATE_FORMAT_TIME = "HH:mm:ss";
    String TRIP_NAME = "trip_name";
    String DEFAULT_SOUND_NAME = "default_sound.mp3";

}
