package com.almefen.gps.Interface;

/**
 * Told by DRMainActivity when the home tab's location permission (request code 6) is granted.
 */
public interface onRequestPermissionListenerHomeFragment {
    void onRequestPermissionListenerHomeFragmentCallBack();
}
