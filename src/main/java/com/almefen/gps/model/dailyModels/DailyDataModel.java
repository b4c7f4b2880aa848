/*
 * Bundles what is needed to draw one daily forecast: the forecast entries, a line chart view with
 * its point values, arrays of icon, time-label and layout views, a position and a text colour. The
 * constructor stores every reference exactly as given, without copying, so later changes the
 * caller makes to the list or arrays show through the getters. Only textColor can be changed after
 * construction.
 */
package com.almefen.gps.model.dailyModels;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almefen.gps.model.ListD;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class DailyDataModel {
    /**
     * These fields are package-private, so any class in dailyModels can read or replace them
     * directly, bypassing the getters.
     */
    ArrayList<ListD> list;
    LineChartView dailyLineChartView;
    List<PointValue> tempValueForGraph;
    ImageView[] dailyWeatherIcon;
    RelativeLayout[] dailyWeatherLayout;
    int position, textColor;
    TextView[] dailyWeatherTimeTV ;

    public DailyDataModel(int position, ArrayList<ListD> list, LineChartView dailyLineChartView, List<PointValue> tempValueForGraph, ImageView[] dailyWeatherIcon, TextView[] dailyWeatherTimeTV, RelativeLayout[] dailyWeatherLayout, int textColor) {
        this.list = list;
        this.position = position;
        this.dailyLineChartView = dailyLineChartView;
        this.tempValueForGraph = tempValueForGraph;
        this.dailyWeatherIcon = dailyWeatherIcon;
        this.dailyWeatherTimeTV = dailyWeatherTimeTV;
        this.dailyWeatherLayout = dailyWeatherLayout;
        this.textColor = textColor;
    }

    public ArrayList<ListD> getList() {
        return list;
    }

    public LineChartView getDailyLineChartView() {
        return dailyLineChartView;
    }

    public List<PointValue> getTempValueForGraph() {
        return tempValueForGraph;
    }

    public ImageView[] getDailyWeatherIcon() {
        return dailyWeatherIcon;
    }

    public TextView[] getDailyWeatherTimeTV() {
        return dailyWeatherTimeTV;
    }

    public int getPosition() {
        return position;
    }

    public RelativeLayout[] getDailyWeatherLayout() {
        return dailyWeatherLayout;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
