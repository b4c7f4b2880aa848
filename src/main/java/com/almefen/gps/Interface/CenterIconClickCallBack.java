package com.almefen.gps.Interface;

/**
 * Receives taps on the main screen's centre icon; DRMainActivity routes them to the open tab.
 */
public interface CenterIconClickCallBack {
    void onClick();
}
