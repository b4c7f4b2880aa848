package com.almefen.gps.model.hourlyModel;

import com.almefen.gps.model.Main;
import com.google.gson.annotations.SerializedName;

/**
 * One step of the 3-hourly forecast. dt_txt is "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class ListH {
    @SerializedName("dt_txt")
    private String dtTxt;
    private Main main;

    public String getDtTxt() {
        return dtTxt;
    }

    public Main getMain() {
        return main;
    }
}
