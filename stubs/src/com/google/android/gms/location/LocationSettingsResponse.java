// Stand-in for Google Play services location (com.google.android.gms.location), which cannot be had here.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
