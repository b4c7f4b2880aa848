// Replacement for the SweetAlertDialog fork (com.ontbee legacyforks), which cannot be had here: a plain dialog with what the app calls.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/** The spinning bar of a progress dialog. */
public class ProgressHelper {
    private final ProgressBar progressBar;
    private int barColor = 0xFF000000;

    ProgressHelper(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(barColor));
    }
}
