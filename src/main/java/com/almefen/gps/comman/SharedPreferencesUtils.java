/*
 * Static wrapper around the app's default SharedPreferences that holds the preference keys, typed
 * get and put helpers, and speed-setting getters that fall back to the Constants defaults. The
 * shared static settings field is filled from the first Context passed to any method, and that
 * instance is reused afterwards. Numeric settings are stored as strings and parsed on read.
 */
package com.almefen.gps.comman;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesUtils {
    /**
     * Lazily set by every method and then reused; the Context given on later calls is ignored once
     * this is non-null.
     */
    private static SharedPreferences settings;
    public static final String KEY_DONT_SHOW_PERMISSION_DETAILS = "dont_show_details";
    public static final String KEY_SPEED_UNIT = "speed_unit";
    public static final String KEY_UPPER_LIMIT = "upper_limit";
    public static final String KEY_LOWER_LIMIT = "lower_limit";
    public static final String KEY_SPPED_ALERT_SOUND = "notifications_speed_alert";
    public static final String KEY_USE_DEFAULT_NOTIFICTION = "use_default_notification";
    public static final String KEY_SILENT_ON_CALL = "silent_on_call";
    public static final String KEY_VOCAL_UPDATE = "vocal_update";

   public static boolean isContains(Context context, String key){
       if(settings == null){
           settings = PreferenceManager.getDefaultSharedPreferences(context);
       }
       return settings.contains(key);
   }

   public static void putString(String key,String value,Context context){
       if(settings == null){
           settings = PreferenceManager.getDefaultSharedPreferences(context);
       }
       // commit writes synchronously on the calling thread and returns a success flag, which is
       // discarded here.
       settings.edit().putString(key, value).commit();
   }

   public static void putBoolean(String key,boolean value,Context context){
       if(settings == null){
           settings = PreferenceManager.getDefaultSharedPreferences(context);
       }
       settings.edit().putBoolean(key, value).commit();
   }

   public static String getString(String key,Context context){
       if(settings == null){
           settings = PreferenceManager.getDefaultSharedPreferences(context);
       }
       // Returns null for an absent key; the speed getters below rely on that null to choose their
       // defaults.
       return settings.getString(key, null);
   }

   public static boolean getBoolean(String key,Context context){
       if(settings == null){
           settings = PreferenceManager.getDefaultSharedPreferences(context);
       }
       // Absent keys read as false.
       return settings.getBoolean(key,false);
   }

    public static String getSpeedUnit(Context context) {
        String unitChoosed = getString(KEY_SPEED_UNIT, context);
        if (unitChoosed == null) {
            unitChoosed = Constants.DEFULT_SPEED_UNIT;
        }
        return unitChoosed;
    }

    public static int getUpperSpeedLimit(Context context) {
        String upperChoosed = getString(KEY_UPPER_LIMIT, context);
        if (upperChoosed == null) {
            return Constants.DEFULT_SPEED_UPPER_LIMIT;
        } else {
            // A stored value that is not a whole number throws NumberFormatException to the caller
            // here, whereas getVocalUpdateInterval catches the same error.
            return Integer.parseInt(upperChoosed);
        }
    }

    public static int getLowerSpeedLimit(Context context) {
        String lowerChoosed =getString(KEY_LOWER_LIMIT, context);
        if (lowerChoosed == null) {
            return Constants.DEFULT_SPEED_LOWER_LIMIT;
        } else {
            return Integer.parseInt(lowerChoosed);
        }
    }

   public static boolean isUseDefaultSound(Context context) {
       if(settings == null){
           settings = PreferenceManager.getDefaultSharedPreferences(context);
       }
       // Unlike getBoolean, an absent key reads as true here.
       return settings.getBoolean(KEY_USE_DEFAULT_NOTIFICTION, true);
   }

    public static boolean isSilentOnCallEnabled(Context context) {
        if(settings == null){
            settings = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return settings.getBoolean(SharedPreferencesUtils.KEY_SILENT_ON_CALL, false);
    }

    public static int getVocalUpdateInterval(Context context) {
        String vocalUpdate = getString(KEY_VOCAL_UPDATE, context);
        if (vocalUpdate == null) {
            vocalUpdate = String.valueOf(Constants.DEFULT_VOCAL_INTERVAL_UPDATE);
        }
        // Stored value is in seconds; return milliseconds.
        try {
            // With no stored value, the default "5" becomes 5000; a stored "abc" fails to parse
            // and yields 0.
            return Integer.parseInt(vocalUpdate) * 1000;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
