// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: padding in pixels, top, left, bottom, right.
package com.mapbox.maps;

public class EdgeInsets {
    private final double top, left, bottom, right;

    public EdgeInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public EdgeInsets(float top, float left, float bottom, float right) {
        this((double) top, (double) left, (double) bottom, (double) right);
    }

    public double getTop() { return top; }

    public double getLeft() { return left; }

    public double getBottom() { return bottom; }

    public double getRight() { return right; }
}
