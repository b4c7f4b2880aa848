// Stand-in for the SpeedView gauge of com.github.anastr:speedviewlib, which cannot be had here: a plain view that draws a 0-300 arc and the speed reached so far along it; the unit is kept for the screen to read.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View {
    private static final float GAUGE_MAX = 300f;
    private static final float START_ANGLE = 135f, SWEEP = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float speed;
    private String unit = "Km/h";

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(12 * density);
        trackPaint.setColor(Color.LTGRAY);
        speedPaint.setStyle(Paint.Style.STROKE);
        speedPaint.setStrokeWidth(12 * density);
        speedPaint.setColor(Color.rgb(21, 101, 192));
    }

    /** Moves the gauge to {@code speed} (in the shown unit). */
    public void speedTo(float speed) {
        this.speed = Math.max(0f, speed);
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        arc.set(left, top, left + size, top + size);
        canvas.drawArc(arc, START_ANGLE, SWEEP, false, trackPaint);
        canvas.drawArc(arc, START_ANGLE, SWEEP * Math.min(speed, GAUGE_MAX) / GAUGE_MAX, false, speedPaint);
    }
}
