// Stand-in for Google's User Messaging Platform (consent SDK), which cannot be had here: the user is outside the regions that need consent.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent status is kept on the device, as the SDK keeps it, so a later launch knows it before the update
 * answers. The update answers on the main thread after a network round trip (UPDATE_DELAY_MS) and finds that this
 * user needs no consent: no form exists.
 */
public final class UserMessagingPlatform {
    static final long UPDATE_DELAY_MS = 1000;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new DeviceConsentInformation(context.getApplicationContext());
    }

    /** Shows the form only when consent is required; for this user it is not, so it ends at once without error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    private static final class DeviceConsentInformation implements ConsentInformation {
        private final SharedPreferences store;

        DeviceConsentInformation(Context context) {
            store = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                store.edit().putInt("status", ConsentStatus.NOT_REQUIRED).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            }, UPDATE_DELAY_MS);
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public int getConsentStatus() {
            return store.getInt("status", ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }
    }
}
