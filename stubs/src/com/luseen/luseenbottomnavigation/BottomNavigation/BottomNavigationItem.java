// Stand-in for Luseen's bottom navigation library, which cannot be had here: one tab's title, colour and icon.
package com.luseen.luseenbottomnavigation.BottomNavigation;

public class BottomNavigationItem {
    private final String title;
    private final int color;
    private final int imageResource;

    public BottomNavigationItem(String title, int color, int imageResource) {
        this.title = title;
        this.color = color;
        this.imageResource = imageResource;
    }

    String getTitle() {
        return title;
    }

    int getColor() {
        return color;
    }

    int getImageResource() {
        return imageResource;
    }
}
