/*
 * Shows the daily forecast held in the shared DRConstans.sunRiseModel field as a vertical list,
 * and swaps to a "no items" text view when that forecast's list is empty. onCreateView binds the
 * views and renders once. setUserVisibleHint renders again from the same shared field each time
 * the page becomes visible, so a model replaced elsewhere appears without recreating the fragment.
 * Both paths go through showSunRiseData, which needs the views to be bound first.
 */
package com.almefen.gps.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almefen.gps.R;
import com.almefen.gps.adapter.DRWeatherListAdapterSunRise;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.model.dailyModels.WeatherForecastDailyByCoordModel;

public class DRWeatherFragment_SunRise extends Fragment {

    public static final String TAG = "DRWeatherFragment_Main";
    private RecyclerView mRecyclerView;
    private TextView notItemFoundTV;

    public DRWeatherFragment_SunRise() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; onCreateView shows the data then.
        if (isVisibleToUser && mRecyclerView != null) {
            showSunRiseData(DRConstans.sunRiseModel);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dr_fragment_weather_sun_rise, null);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        notItemFoundTV= rootView.findViewById(R.id.notItemFoundTV);
        // A RecyclerView lays out no items until it has a LayoutManager, so this must be set
        // before any adapter is installed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        showSunRiseData(DRConstans.sunRiseModel);


        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Does nothing when the model is null, so any earlier adapter stays on screen. Otherwise
     * exactly one of the list or the empty text is made visible. A fresh adapter is then set on
     * every call, which rebuilds all rows instead of updating them. mRecyclerView and
     * notItemFoundTV must already be non-null, meaning onCreateView has run.
     */
    public void showSunRiseData(WeatherForecastDailyByCoordModel sunRiseModels) {
        if (sunRiseModels != null) {

            if(sunRiseModels.getList().size()<= 0)
            {
                mRecyclerView.setVisibility(View.GONE);
                notItemFoundTV.setVisibility(View.VISIBLE);
            }else {
                notItemFoundTV.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

            }

            DRWeatherListAdapterSunRise adapter = new DRWeatherListAdapterSunRise(getActivity(), getActivity(), sunRiseModels);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
