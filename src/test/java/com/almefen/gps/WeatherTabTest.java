/*
 * Robolectric tests of the weather tab of DRMainActivity, with the app's requests served by the
 * stub servers that TestServers starts. setUp grants location access, registers Picasso's
 * provider, simulates a GPS fix in London and clears the location stored in DRConstans. Three
 * cases are covered: a good answer fills the current weather and the daily list, no network shows
 * the no-internet alert, and a connection that cannot reach the server shows the not-found alert.
 * openWeatherTab finds the tab by its label text, and waitFor polls because answers arrive on
 * other threads.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.fragment.DRWeatherFragment_Daily;
import com.almefen.gps.fragment.DRWeatherFragment_Main;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The weather tab of the main screen at the device location (stub server). */
@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    @Before
    public void setUp() {
        // Starting a second time in the same JVM is absorbed by TestServers, so each test class
        // can call this.
        TestServers.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The merged manifest of a device build installs Picasso's provider, which gives Picasso its context.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5072);   // Trafalgar Square
        here.setLongitude(-0.1276);
        // Stamps the fix with the current wall clock and elapsed-realtime clock, so that code
        // looking at a fix's age sees it as just taken.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(here);
        // Cleared so that each test looks up the location afresh instead of using one kept by an
        // earlier test in the same JVM.
        DRConstans.Mcurrentlocation = null;
    }

    @Test
    public void showsCurrentWeatherAndTheDailyList() {
        DRMainActivity activity = openWeatherTab();
        // The description is filled only once the current-weather answer has been shown, so the
        // other fields are checked after it.
        waitFor(() -> !text(activity, R.id.currentTempDescription).isEmpty());
        assertTrue(text(activity, R.id.lableWeatherOfCity).startsWith("Weather of "));
        // An optional minus sign, digits and the degree-Celsius sign.
        assertTrue(text(activity, R.id.currentWeatherTemp).matches("-?\\d+\u2103"));
        ImageView icon = activity.findViewById(R.id.currentWeatherIcon);
        waitFor(() -> icon.getDrawable() != null);
        // Resolves the drawable back to the resource it was built from, so the check is on a name
        // such as icon_ followed by two digits and d or n.
        String iconName = activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(iconName, iconName.matches("icon_\\d\\d[dn]"));

        DRWeatherFragment_Main weather = (DRWeatherFragment_Main) activity.currentFragment;
        // The daily page is a child fragment added later than the tab itself, and its RecyclerView
        // gets rows only after its answer arrives.
        waitFor(() -> dailyList(weather) != null && dailyList(weather).getChildCount() > 0);
        View firstDay = dailyList(weather).getChildAt(0);
        // Three word characters, two digits and three word characters, for example "Mon 05 Jan".
        assertTrue(((TextView) firstDay.findViewById(R.id.tvTimeorDate)).getText().toString().matches("\\w{3} \\d{2} \\w{3}"));
        assertTrue(((TextView) firstDay.findViewById(R.id.tempTv)).getText().toString().matches("-?\\d+\u2103"));
    }

    @Test
    public void offlineShowsTheNoInternetAlert() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setDefaultNetworkActive(false);   // no network is up
        DRMainActivity activity = openWeatherTab();
        // Checked with no wait, because the alert is expected as soon as the tab opens with no
        // network.
        assertTrue(dialogTexts().contains(activity.getString(R.string.txt_no_internet)));
        assertEquals("", text(activity, R.id.currentTempDescription));
    }

    @Test
    public void aFailedAnswerShowsTheNotFoundAlert() throws IOException {
        // Every connection goes through a "proxy" whose port nobody listens on, so the server is never reached.
        ProxySelector before = ProxySelector.getDefault();
        int closedPort;
        // Port 0 lets the system pick a free port. The socket is closed at once, so nothing
        // listens there and every connection through the proxy is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Proxy refused = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        // The default ProxySelector is JVM-wide, so it is put back in the finally block; otherwise
        // later tests would also lose the stub server.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(refused);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            DRMainActivity activity = openWeatherTab();
            String notFound = activity.getString(R.string.title_dialog_weather_not_found_error);
            waitFor(() -> dialogTexts().contains(notFound));
            assertEquals("", text(activity, R.id.currentTempDescription));
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    private static DRMainActivity openWeatherTab() {
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        View tab = findText(activity.findViewById(R.id.bottomNavigation), activity.getString(R.string.txt_weather_tab));
        assertNotNull(tab);
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.currentFragment instanceof DRWeatherFragment_Main);
        return activity;
    }

    private static RecyclerView dailyList(DRWeatherFragment_Main weather) {
        for (Fragment page : weather.getChildFragmentManager().getFragments()) {
            // A page's view stays null until that page has been created, so pages without a view
            // are skipped.
            if (page instanceof DRWeatherFragment_Daily && page.getView() != null) {
                return page.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // Depth-first search with an exact text match; the first match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is read; a dismissed one gives an empty list.
        if (dialog != null && dialog.isShowing()) collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String text(DRMainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Network answers arrive on other threads; the tab pages appear one second after the tab opens. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 50 rounds of 100 ms of main-looper time and 50 ms of real sleep, so about 5 s of
        // simulated time and 2.5 s of real time. The final assertion fails if the condition never
        // became true.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
