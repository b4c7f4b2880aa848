package com.almefen.gps.model.hourlyModel;

import java.util.List;

/**
 * 3-hourly forecast, as OpenWeatherMap's /data/2.5/forecast answers it (Gson).
 */
public class WeatherForecastHourlyModel {
    private List<ListH> list;

    public List<ListH> getList() {
        return list;
    }
}
