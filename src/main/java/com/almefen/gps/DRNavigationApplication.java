/*
 * Sets up app-wide state when the process starts and exposes it through a static instance.
 * onCreate stores the instance, starts MobileAds and Firebase, enables vector drawables from
 * resources, and opens a private SharedPreferences file. The save and clear helpers each open an
 * editor on that file and apply the change. getInstance returns null before onCreate and after
 * onTerminate, and the preference helpers need onCreate to have run first because that is where
 * the preference file is assigned.
 */
package com.almefen.gps;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class DRNavigationApplication extends Application {

    /**
     * Set in onCreate and cleared in onTerminate, so callers outside that window get null.
     */
    private static DRNavigationApplication mInstance;

    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        MobileAds.initialize(this);
        Log.e("Firebase","MobileAds.Initi");
        FirebaseApp.initializeApp(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The file name comes from the app_name string resource, so renaming that string points
        // every helper at a different, empty file.
        sharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are installed before
        // onCreate starts the SDKs.
        MultiDex.install(this);
    }

    public static DRNavigationApplication getInstance() {
        return mInstance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public void savePreferenceDataString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * isValue is unboxed by putBoolean, so passing null throws a NullPointerException.
     */
    public void savePreferenceDataBoolean(String key, Boolean isValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, isValue);
        editor.apply();
    }

    public void savePreferenceDataInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void clearPreferenceData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in this preference file, including keys not written by these helpers.
        editor.clear();
        editor.apply();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mInstance = null;
    }
}
