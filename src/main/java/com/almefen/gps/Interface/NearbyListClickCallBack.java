package com.almefen.gps.Interface;

/**
 * Receives the category name of a tapped nearby-places item.
 */
public interface NearbyListClickCallBack {
    void onListItemClick(String placeName);
}
