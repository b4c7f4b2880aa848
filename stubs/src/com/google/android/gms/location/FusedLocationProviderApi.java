// Stand-in for Google Play services location (com.google.android.gms.location), which cannot be had here: updates come from the platform LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        PlatformLocationUpdates.request(client.getContext(), listener, null, listener::onLocationChanged);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        PlatformLocationUpdates.remove(listener);
    }
}
