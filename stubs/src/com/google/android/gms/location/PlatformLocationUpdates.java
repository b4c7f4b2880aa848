// Stand-in for Google Play services location (com.google.android.gms.location), which cannot be had here: the fused provider's updates are taken from the platform LocationManager's GPS provider.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

final class PlatformLocationUpdates {
    private static final Map<Object, Registration> registrations = new HashMap<>();

    private static final class Registration {
        final LocationManager manager;
        final android.location.LocationListener listener;

        Registration(LocationManager manager, android.location.LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }
    }

    private PlatformLocationUpdates() {
    }

    /** Fixes go to {@code sink} on {@code looper} (the main looper when null) until {@link #remove} with the same key. */
    @SuppressLint("MissingPermission")
    static synchronized void request(Context context, Object key, Looper looper, Consumer<Location> sink) {
        remove(key);
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener listener = sink::accept;
        // Every fix is passed on: the request's intervals are the rate an app would like, not a filter.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        registrations.put(key, new Registration(manager, listener));
    }

    static synchronized void remove(Object key) {
        Registration registration = registrations.remove(key);
        if (registration != null) {
            registration.manager.removeUpdates(registration.listener);
        }
    }
}
