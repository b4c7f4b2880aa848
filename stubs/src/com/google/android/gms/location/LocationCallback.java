// Stand-in for Google Play services location (com.google.android.gms.location), which cannot be had here.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public abstract class LocationCallback {
    public void onLocationResult(@NonNull LocationResult result) {
    }
}
