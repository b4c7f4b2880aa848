package com.almefen.gps.model.dailyModels;

import com.almefen.gps.model.ListD;

import java.util.List;

/**
 * Daily forecast, as OpenWeatherMap's /data/2.5/forecast/daily answers it (Gson).
 */
public class WeatherForecastDailyByCoordModel {
    private List<ListD> list;

    public List<ListD> getList() {
        return list;
    }
}
