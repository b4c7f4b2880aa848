// Stand-in for Google Play services location (com.google.android.gms.location), which cannot be had here: updates come from the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        PlatformLocationUpdates.request(context, callback, looper,
                location -> callback.onLocationResult(LocationResult.of(location)));
    }

    public void removeLocationUpdates(LocationCallback callback) {
        PlatformLocationUpdates.remove(callback);
    }
}
