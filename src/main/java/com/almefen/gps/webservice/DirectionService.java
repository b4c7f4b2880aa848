/*
 * Retrofit interface declaring four GET endpoints: a directions route between an origin and a
 * destination, current weather by coordinates, a daily forecast and a forecast list. The three
 * weather calls share the same query parameters: lat, lon, an APPID key and a units string. Each
 * method returns an unexecuted Call, which the caller must execute or enqueue.
 */
package com.almefen.gps.webservice;

import com.almefen.gps.DirectionModels.ResponseModel;
import com.almefen.gps.model.WeatherByCoordinatesModel;
import com.almefen.gps.model.dailyModels.WeatherForecastDailyByCoordModel;
import com.almefen.gps.model.hourlyModel.WeatherForecastHourlyModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DirectionService {
    @GET("maps/api/directions/json")
    Call<ResponseModel> getRout(
            @Query("origin") String origin,
            @Query("destination") String destination,
            @Query("key") String key);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL. The directions path has no slash, so it is appended relative to the base URL.
     * Retrofit leaves out a query parameter whose value is null rather than sending it.
     */
    @GET("/data/2.5/weather")
    Call<WeatherByCoordinatesModel> getWeatherByCoordinates(
            @Query("lat") Double lat,
            @Query("lon") Double lon,
            @Query("APPID") String API_KEY,
            @Query("units") String UNITS);
    @GET("/data/2.5/forecast/daily")
    Call<WeatherForecastDailyByCoordModel> getWeatherForeCastByCoordinatesDaily
            (
                    @Query("lat") Double lat,
                    @Query("lon") Double lon,
                    @Query("APPID") String API_KEY,
                    @Query("units") String UNITS);

    @GET("/data/2.5/forecast")
    Call<WeatherForecastHourlyModel> getWeatherForeCastHourly
            (
                    @Query("lat") Double lat,
                    @Query("lon") Double lon,
                    @Query("APPID") String API_KEY,
                    @Query("units") String UNITS);

}
