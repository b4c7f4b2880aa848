// Stand-in for Luseen's bottom navigation library, which cannot be had here.
package com.luseen.luseenbottomnavigation.BottomNavigation;

public interface OnBottomNavigationItemClickListener {
    void onNavigationItemClick(int index);
}
