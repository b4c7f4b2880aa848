/*
 * Fetches a daily forecast for the host activity's current location and shows it as a vertical
 * list, or a "not found" text when the forecast has no entries. Creating the view starts the whole
 * chain. getWeather reads the location, the request method checks connectivity and enqueues an
 * asynchronous Retrofit call, and the success callback passes the parsed body to
 * updateSelectedCityTempDaily, which sets visibility and installs a fresh adapter. Each successful
 * response is also written to the static DRConstans.sunRiseModel, so that field holds the most
 * recent daily forecast.
 */
package com.almefen.gps.fragment;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.almefen.gps.R;
import com.almefen.gps.activity.BaseActivity;
import com.almefen.gps.adapter.DRWeatherListAdapterDaily;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.dialog.mDialog;
import com.almefen.gps.model.dailyModels.WeatherForecastDailyByCoordModel;
import com.almefen.gps.webservice.DirectionService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DRWeatherFragment_Daily extends Fragment {

    /**
     * Log lines from this fragment are tagged with the main weather fragment's simple name, not
     * this class's.
     */
    public static final String TAG = DRWeatherFragment_Main.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private TextView notItemFoundTV;

    /**
     * The views are looked up and the layout manager attached before getWeather runs, because the
     * response callback later writes into mRecyclerView and notItemFoundTV.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dr_fragment_weather_daily, null);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        notItemFoundTV = (TextView) rootView.findViewById(R.id.notItemFoundTV);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        getWeather();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void getWeather() {
        // The host must be a BaseActivity or this cast throws. With no known location, no request
        // is made and the list keeps the state it was inflated with.
        Location location = ((BaseActivity) getActivity()).getCurrentLocationLatLng();
        if (location != null) {
            double currentLat = location.getLatitude();
            double currentLon = location.getLongitude();
            dailyForeCastDetailsServiceForSelectedCity(currentLat, currentLon);
        }
    }

    /**
     * A new Retrofit instance is built on every call. When no network is connected, the method
     * returns without a request or any message to the user.
     */
    public void dailyForeCastDetailsServiceForSelectedCity(double currentLat, double currentLon) {

        if (isNetworkAvailable()) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(DRConstans.WeatherDetails_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            DirectionService service = retrofit.create(DirectionService.class);
            Call<WeatherForecastDailyByCoordModel> weatherByCoordinates = service.getWeatherForeCastByCoordinatesDaily(currentLat, currentLon, DRConstans.AppID_OpenWeatherMap, DRConstans.TempUnitOpenWeatherMap);
            Log.e(TAG, "Daily Weather Url: " + weatherByCoordinates.request().url());
            // enqueue runs the request off the main thread and delivers both callbacks back on it,
            // so the callbacks may touch views directly.
            weatherByCoordinates.enqueue(new Callback<WeatherForecastDailyByCoordModel>() {
                @Override
                public void onResponse(Call<WeatherForecastDailyByCoordModel> call, Response<WeatherForecastDailyByCoordModel> response) {

                    // body() is null for a non-2xx response. In that case nothing is updated, the
                    // shared model keeps its old value and no error is shown.
                    WeatherForecastDailyByCoordModel weatherForecastDailyByCoordModel = response.body();
                    if (weatherForecastDailyByCoordModel != null) {
                        DRConstans.sunRiseModel = weatherForecastDailyByCoordModel;
                        updateSelectedCityTempDaily(weatherForecastDailyByCoordModel, 0);
                    }
                }

                @Override
                public void onFailure(Call<WeatherForecastDailyByCoordModel> call, Throwable t) {
                    try {
                        // Dismisses the singleton progress dialog, the same one the main weather
                        // fragment shows, before the alert. Any exception here is swallowed, such
                        // as getResources failing once the fragment is detached.
                        mDialog.getInstance().dissmissDialog();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setContentText(getResources().getString(R.string.title_dialog_weather_not_found_error))
                                .show();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }


    /**
     * An empty list hides the recycler and shows the not-found text, and any other size does the
     * reverse. A new adapter is installed in both cases, so the last model passed in is what the
     * list shows.
     */
    public void updateSelectedCityTempDaily(final WeatherForecastDailyByCoordModel weatherForecastDailyByCoordModel, int index) {
        if (weatherForecastDailyByCoordModel != null) {
            if (weatherForecastDailyByCoordModel.getList().size() <= 0) {
                mRecyclerView.setVisibility(View.GONE);
                notItemFoundTV.setVisibility(View.VISIBLE);
            } else {
                notItemFoundTV.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            DRWeatherListAdapterDaily mAdapter = new DRWeatherListAdapterDaily(getActivity(), getActivity(), weatherForecastDailyByCoordModel);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    // function to check internet availability
    public boolean isNetworkAvailable() {
        // Returns true as soon as any network reports CONNECTED, and false when the service or its
        // network array is null. The fragment must be attached, since getActivity() is
        // dereferenced.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }

        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
