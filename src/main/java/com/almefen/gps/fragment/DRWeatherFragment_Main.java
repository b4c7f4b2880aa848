/*
 * Shows the current weather for the host's location in a header and hosts three tabbed child
 * fragments (daily, hourly, sun rise). initViews binds the views and immediately starts the
 * current-weather request under a progress dialog. The refresh button, and the centre-icon
 * callback through it, repeat that same request. currentTemperatureService enqueues a Retrofit
 * call with 30-second timeouts, and its response closes the dialog and hands the body to
 * showCurrentLocationTemp, which fills date, description, temperature and icon. The pager is built
 * one second after the view is created, so the child fragments, and their own forecast requests,
 * start only then.
 */
package com.almefen.gps.fragment;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.almefen.gps.Interface.CenterIconClickCallBack;
import com.almefen.gps.R;
import com.almefen.gps.activity.BaseActivity;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.dialog.mDialog;
import com.almefen.gps.model.Weather;
import com.almefen.gps.model.WeatherByCoordinatesModel;
import com.almefen.gps.webservice.DirectionService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DRWeatherFragment_Main extends Fragment implements CenterIconClickCallBack {

    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Header place name, taken from the static DRConstans.CompleteAddress before each request, or
     * "Your Location" when that is null or empty.
     */
    String currentLocatoinName;
    ImageView currentWeatherIcon;
    TextView currentWeatherTemp, currentWeatherDateTime, currentTempDescription, lableWeatherOfCity;

    /**
     * Six icon view ids, index-aligned with the six date/time view ids in dailyWeatherTimeTvIds.
     */
    int[] dailyWeatherIconIds = {
            R.id.icon1D,
            R.id.icon2D,
            R.id.icon3D,
            R.id.icon4D,
            R.id.icon5D,
            R.id.icon6D
    };
    Button btn_refresh_weather;
    int[] dailyWeatherTimeTvIds = {
            R.id.dateTime1D,
            R.id.dateTime2D,
            R.id.dateTime3D,
            R.id.dateTime4D,
            R.id.dateTime5D,
            R.id.dateTime6D
    };


    ViewPager mViewpager;
    public static final String TAG = DRWeatherFragment_Main.class.getSimpleName();

    /**
     * initViews must run before the listener is attached, because it is what assigns
     * btn_refresh_weather; it also fires the first current-weather request.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_weather_main, null);
        initViews(rootView);
        btn_refresh_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the start-up check in initViews. With a network but no location it does
                // nothing, and with no network it shows an error alert and sends no request.
                if (isNetworkAvailable()) {
                    Location currentLocationLatLng = ((BaseActivity) getActivity()).getCurrentLocationLatLng();
                    if (currentLocationLatLng != null) {
                        // The progress dialog opens before the request and is closed by either
                        // callback in currentTemperatureService.
                        mDialog.getInstance().showProgressDialog(getActivity(), "Please wait...", "Loading weather data");
                        if (DRConstans.CompleteAddress != null && !DRConstans.CompleteAddress.isEmpty()) {
                            currentLocatoinName = DRConstans.CompleteAddress;
                        } else {
                            currentLocatoinName = "Your Location";
                        }
                        currentTemperatureService(currentLocationLatLng.getLatitude(), currentLocationLatLng.getLongitude(), currentLocatoinName);
                    }
                } else {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.txt_error_msg_title))
                            .setContentText(getResources().getString(R.string.txt_no_internet))
                            .show();
                }
            }
        });
        // Handler() binds to the calling thread's looper, here the main thread. The pager setup
        // runs 1000 ms later, on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showViewPagerThings();
            }
        }, 1000);
        return rootView;
    }

    /**
     * The adapter has to be set before setupWithViewPager, because the tabs are built from the
     * adapter's page titles. bringToFront moves the tab layout to the top of its parent's drawing
     * order.
     */
    public void showViewPagerThings() {
        setupViewPager(mViewpager);
        tabLayout.setupWithViewPager(mViewpager);
        tabLayout.bringToFront();
        //  set up the ViewPager with the sections adapter.
        tabLayout.setupWithViewPager(mViewpager);
    }

    /**
     * Page order and titles follow the addFragment calls: position 0 is Daily, 1 is Hourly, 2 is
     * Sun Rise. If anything throws, the trace is printed and the pager keeps whatever adapter it
     * had.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            DRWeatherFragment_Daily dailyFragment = new DRWeatherFragment_Daily();
            DRWeatherFragment_Hourly hourlyFragment = new DRWeatherFragment_Hourly();
            DRWeatherFragment_SunRise sunRiseFragment = new DRWeatherFragment_SunRise();
            adapter.addFragment(dailyFragment, "Daily");
            adapter.addFragment(hourlyFragment, "Hourly");
            adapter.addFragment(sunRiseFragment, "Sun Rise");

            viewPager.setAdapter(adapter);
            // With three pages and a limit of 3, every page stays within the limit from any
            // position, so swiping never destroys a page's view. Because Daily and Hourly request
            // data in onCreateView, each fires once per pager setup, not again on every revisit.
            viewPager.setOffscreenPageLimit(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void initViews(final View view) {
        mViewpager = (ViewPager) view.findViewById(R.id.mViewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.mTablayout);
        currentWeatherIcon = (ImageView) view.findViewById(R.id.currentWeatherIcon);
        currentWeatherTemp = (TextView) view.findViewById(R.id.currentWeatherTemp);
        currentWeatherDateTime = (TextView) view.findViewById(R.id.currentWeatherDateTime);
        currentTempDescription = (TextView) view.findViewById(R.id.currentTempDescription);
        lableWeatherOfCity = (TextView) view.findViewById(R.id.lableWeatherOfCity);
        btn_refresh_weather = view.findViewById(R.id.btn_refresh_weather);


        // Start-up fetch: only runs when a network is connected and the host already has a
        // location; otherwise an error alert or nothing.
        if (isNetworkAvailable()) {
            Location currentLocationLatLng = ((BaseActivity) getActivity()).getCurrentLocationLatLng();
            if (currentLocationLatLng != null) {
                mDialog.getInstance().showProgressDialog(getActivity(), "Please wait...", "Loading weather data");
                if (DRConstans.CompleteAddress != null && !DRConstans.CompleteAddress.isEmpty()) {
                    currentLocatoinName = DRConstans.CompleteAddress;
                } else {
                    currentLocatoinName = "Your Location";
                }
                currentTemperatureService(currentLocationLatLng.getLatitude(), currentLocationLatLng.getLongitude(), currentLocatoinName);
            }
        } else {
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.txt_error_msg_title))
                    .setContentText(getResources().getString(R.string.txt_no_internet))
                    .show();
        }
    }


    // function to check internet availability
    public boolean isNetworkAvailable() {
        // True on the first network whose state is CONNECTED, false if the manager or its array is
        // null. Requires an attached fragment, since getActivity() is dereferenced.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void currentTemperatureService(final double currentLat, final double currentLon, final String name) {

        if (isNetworkAvailable()) {
            // Unlike the child fragments, this request gets explicit 30-second connect and read
            // timeouts.
            final OkHttpClient.Builder httpClient = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(DRConstans.WeatherDetails_BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            DirectionService service = retrofit.create(DirectionService.class);
            Call<WeatherByCoordinatesModel> weatherByCoordinates = service.getWeatherByCoordinates(currentLat, currentLon, DRConstans.AppID_OpenWeatherMap, DRConstans.TempUnitOpenWeatherMap);
            Log.e(TAG, "Current Weather Url: " + weatherByCoordinates.request().url());

            weatherByCoordinates.enqueue(new Callback<WeatherByCoordinatesModel>() {
                @Override
                public void onResponse(Call<WeatherByCoordinatesModel> call, Response<WeatherByCoordinatesModel> response) {
                    // The dialog closes before the body is read. A null body makes
                    // showCurrentLocationTemp throw inside its own try block after setting only
                    // the city label, so the other header views keep their previous contents.
                    mDialog.getInstance().dissmissDialog();
                    WeatherByCoordinatesModel weatherByCoordinatesModel = response.body();
                    showCurrentLocationTemp(weatherByCoordinatesModel, name + "", "");
                }

                @Override
                public void onFailure(Call<WeatherByCoordinatesModel> call, Throwable t) {
                    // On a network or parsing failure, the throwable is logged, the dialog closed
                    // and an alert shown. Exceptions from that, such as on a detached fragment,
                    // are printed and dropped.
                    Log.e(TAG, "API response onFailure: " + t);
                    try {
                        mDialog.getInstance().dissmissDialog();
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setContentText(getResources().getString(R.string.title_dialog_weather_not_found_error))
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Updates the views in order: label, date, description, temperature, icon. The first
     * exception, such as an empty weather list or an unparseable temperature, skips the remaining
     * steps silently, leaving earlier views updated and later ones unchanged.
     */
    public void showCurrentLocationTemp(final WeatherByCoordinatesModel weatherByCoordinatesModel, final String currentAddress, final String placeImageUrl) {
        try {
            lableWeatherOfCity.setText("Weather of " + currentAddress + "");
            lableWeatherOfCity.setSelected(true);
            currentWeatherDateTime.setText("" + timeStampToRequiredDateFormate(weatherByCoordinatesModel.getDt()));
            currentTempDescription.setText("" + weatherByCoordinatesModel.getWeather().get(0).getDescription());
            // The cast truncates toward zero: "23.8" gives 23 and shows "23℃", and "-0.5" gives 0.
            // The ℃ sign is appended whatever TempUnitOpenWeatherMap requests.
            float temp = Float.parseFloat(weatherByCoordinatesModel.getMain().getTemp());
            currentWeatherTemp.setText("" + (int) temp + "\u2103");

            // The drawable name is "icon_" plus the first weather entry's icon code. getIdentifier
            // returns 0 when the app package has no drawable by that name.
            String icon_name = "icon_" + weatherByCoordinatesModel.getWeather().get(0).getIcon();
            int id = 0;
            if (icon_name != null && !TextUtils.isEmpty(icon_name)) {
                id = getResources().getIdentifier(icon_name, "drawable", getActivity().getPackageName());
            }
            Picasso.get().load(id).into(currentWeatherIcon);
            Log.e(TAG, "current temp date: " + timeStampToRequiredDateFormate(weatherByCoordinatesModel.getDt()));
        } catch (Exception e) {
        }
    }


    /**
     * Input is epoch seconds, so "1700000000" becomes 1700000000000 ms. The result is formatted in
     * the device's default locale and time zone. Null or non-numeric input throws
     * NumberFormatException.
     */
    public String timeStampToRequiredDateFormate(String timeStamp) {
        long dv = Long.parseLong(timeStamp) * 1000;//its need to be in milisecond
        Date df = new Date(dv);
        String vv = new SimpleDateFormat("EEE, MMM d HH:mm").format(df);
        return vv;
    }

    /**
     * Same seconds-to-milliseconds conversion, formatted as a zero-padded day of the month
     * followed by the short month name.
     */
    public String timeStampToDate(String timeStamp) {
        long dv = Long.parseLong(timeStamp) * 1000;//its need to be in milisecond
        Date df = new Date(dv);
        String vv = new SimpleDateFormat("dd MMM").format(df);
        return vv;
    }

    /**
     * Keeps fragments and titles in two lists that addFragment holds index-aligned, so position
     * i's title belongs to position i's fragment. All pages must be added before the adapter is
     * set, since getCount reads the list size.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList();
        private final List<String> mFragmentTitleList = new ArrayList();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {

            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Draws mPointValues as one white, labelled line with a stroke width of 1. The point colour
     * depends on checkTheme, black when it is true. Value selection is enabled, zoom is disabled
     * and the chart is made visible.
     */
    private void AssigValueToGraph(List<PointValue> mPointValues, LineChartView chart, boolean checkTheme) {
        List<PointValue> mPointValues1 = new ArrayList<PointValue>();
        mPointValues1.add(new PointValue(0, 0.27256474f));
        mPointValues1.add(new PointValue(1, 0.2725647f));
        mPointValues1.add(new PointValue(2, 0.27256474f));
        mPointValues1.add(new PointValue(3, 0.27256477f));
        List<Line> lines = new ArrayList<Line>();
        Line line = new Line(mPointValues);
        line.setColor(Color.parseColor("#ffffff"));
        line.setHasLabels(true);
        line.setStrokeWidth(1);
        if (!checkTheme) {
            line.setPointColor(Color.parseColor("#017cff"));
        } else {
            line.setPointColor(Color.parseColor("#000000"));
        }

        lines.add(line);
        LineChartData data = new LineChartData(lines);
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        // These nulls replace the two axes just attached, so the chart renders with no X or Y
        // axis.
        data.setAxisXBottom(null);
        data.setAxisYLeft(null);


        chart.setLineChartData(data);
        chart.setValueSelectionEnabled(true);
        chart.setZoomEnabled(false);
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, for example after a
     * configuration change, so one must exist.
     */
    public DRWeatherFragment_Main() {

    }

    /**
     * Routes the centre-icon callback through the refresh button's listener. onCreateView must
     * already have run, or btn_refresh_weather is still null.
     */
    @Override
    public void onClick() {
        btn_refresh_weather.performClick();
    }
}
