package com.almefen.gps.Interface;

/**
 * Asked by a favourites row to delete the saved place with the given id.
 */
public interface BookMarkDeleteCallBack {
    void onDeleteBookMark(int position, int id);
}
