// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a plain view instead of the vector renderer. It
// fills a background for the loaded style and draws the kept line layers, point annotations and location puck as
// simple shapes under the current camera.
package com.mapbox.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.generated.LineLayer;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;
import com.mapbox.maps.plugin.LocationPuck2D;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin;

/**
 * Draws no basemap: the loaded style only picks a flat background colour from words in its URI,
 * where Mapbox would draw that style's own tiles.
 */
public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap(this);
    private final CameraAnimationsPlugin cameraPlugin = new CameraAnimationsPlugin(map);
    private final AnnotationPlugin annotationPlugin = new AnnotationPlugin(this);
    private final LocationComponentPlugin locationPlugin = new LocationComponentPlugin(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapboxMap getMapboxMap() {
        return map;
    }

    public CameraAnimationsPlugin getCameraAnimationsPlugin() {
        return cameraPlugin;
    }

    public AnnotationPlugin getAnnotationPlugin() {
        return annotationPlugin;
    }

    public LocationComponentPlugin getLocationComponentPlugin() {
        return locationPlugin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        locationPlugin.onStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        locationPlugin.onStop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        Style style = map.getStyle();
        canvas.drawColor(background(style));
        if (style == null) return;
        for (LineLayer layer : map.layers.values()) {
            GeoJsonSource source = map.sources.get(layer.getSourceId());
            if (source == null || source.getFeatureCollection() == null || source.getFeatureCollection().features() == null) continue;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(layer.getLineColor() != null ? layer.getLineColor() : Color.BLACK);
            paint.setStrokeWidth((float) ((layer.getLineWidth() != null ? layer.getLineWidth() : 1.0) * density));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            for (Feature feature : source.getFeatureCollection().features()) {
                Geometry geometry = feature.geometry();
                if (!(geometry instanceof LineString)) continue;
                Path path = new Path();
                boolean first = true;
                for (Point point : ((LineString) geometry).coordinates()) {
                    float[] xy = map.toScreen(point);
                    if (first) path.moveTo(xy[0], xy[1]);
                    else path.lineTo(xy[0], xy[1]);
                    first = false;
                }
                canvas.drawPath(path, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (PointAnnotationManager manager : annotationPlugin.getManagers()) {
            for (PointAnnotation annotation : manager.getAnnotations()) {
                float[] xy = map.toScreen(annotation.getPoint());
                Bitmap icon = annotation.getIconImage();
                if (icon != null) {
                    canvas.drawBitmap(icon, xy[0] - icon.getWidth() / 2f, xy[1] - icon.getHeight() / 2f, null);
                } else {
                    paint.setColor(Color.RED);
                    // A point annotation with no icon image shows here as a red dot, whereas
                    // Mapbox draws nothing for a symbol that has neither an icon nor text.
                    canvas.drawCircle(xy[0], xy[1], 8 * density, paint);
                }
            }
        }
        Point puckAt = locationPlugin.getLastPosition();
        if (locationPlugin.getSettings().getEnabled() && puckAt != null) {
            float[] xy = map.toScreen(puckAt);
            LocationPuck2D puck = locationPlugin.getSettings().getLocationPuck();
            boolean drawn = false;
            if (puck != null) {
                for (Drawable image : new Drawable[] {puck.getShadowImage(), puck.getBearingImage(), puck.getTopImage()}) {
                    if (image == null) continue;
                    int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : (int) (24 * density);
                    int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : (int) (24 * density);
                    canvas.save();
                    canvas.rotate((float) locationPlugin.getLastBearing(), xy[0], xy[1]);
                    image.setBounds((int) (xy[0] - w / 2f), (int) (xy[1] - h / 2f), (int) (xy[0] + w / 2f), (int) (xy[1] + h / 2f));
                    image.draw(canvas);
                    canvas.restore();
                    drawn = true;
                }
            }
            if (!drawn) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(xy[0], xy[1], 9 * density, paint);
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(xy[0], xy[1], 7 * density, paint);
            }
        }
        // Writes the last segment of the style URI in the bottom-left corner to show which style
        // is loaded; the Mapbox view draws no such text.
        paint.setColor(Color.GRAY);
        paint.setTextSize(11 * density);
        String uri = style.getStyleURI();
        canvas.drawText(uri.substring(uri.lastIndexOf('/') + 1), 6 * density, getHeight() - 6 * density, paint);
    }

    /** A plain background colour for each of the styles the app loads. */
    private static int background(Style style) {
        if (style == null) return 0xFFDDDDDD;
        String uri = style.getStyleURI();
        if (uri.contains("dark")) return 0xFF2B2D30;
        if (uri.contains("satellite")) return 0xFF3E5B3A;
        if (uri.contains("outdoors")) return 0xFFE4EDD5;
        if (uri.contains("light")) return 0xFFF5F5F3;
        return 0xFFEFEBE3;
    }
}
