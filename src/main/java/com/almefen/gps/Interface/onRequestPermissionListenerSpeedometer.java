package com.almefen.gps.Interface;

/**
 * Told by DRMainActivity when the speedometer tab's location permission (request code 4) is granted.
 */
public interface onRequestPermissionListenerSpeedometer {
    void onRequestPermissionListenerSpeedometerCallBack();
}
