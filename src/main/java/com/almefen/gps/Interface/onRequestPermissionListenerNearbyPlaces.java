package com.almefen.gps.Interface;

/**
 * Told by DRMainActivity when the nearby tab's location permission (request code 5) is granted.
 */
public interface onRequestPermissionListenerNearbyPlaces {
    void onRequestPermissionListenerNearbyPlacesCallBack();
}
