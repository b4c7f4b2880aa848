package com.almefen.gps.Interface;

/**
 * Receives the request codes that DRMainActivity forwards after a granted permission.
 */
public interface onRequestPermissionsResultInterface {
    void onRequestPermissionsResultforMe(int requestCode);
}
