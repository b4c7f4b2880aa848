/*
 * Three speed states, each returning a fixed opaque colour from Color.rgb: red for over speed,
 * orange for under speed and green for normal.
 */
package com.almefen.gps.comman;

import android.graphics.Color;

public enum SpeedState {
    OVER_SPEED {
        @Override
        public int getColor() {
            return Color.rgb(218, 35, 25);
        }
    },
    UNDER_SPEED {
        @Override
        public int getColor() {
            return Color.rgb(255, 136, 11);
        }
    },
    NORMAL {
        @Override
        public int getColor() {
            return Color.rgb(93, 218, 93);
        }
    };

    public abstract int getColor();
}
