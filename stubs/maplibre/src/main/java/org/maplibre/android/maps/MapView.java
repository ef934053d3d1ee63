/*
 * Stand-in for MapLibre's Android SDK class MapView, because the real SDK renders through native code that cannot
 * run on the JVM. It is a plain view with a solid land-coloured placeholder in place of the drawn map, and hands
 * its MapLibreMap to getMapAsync.
 */
package org.maplibre.android.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The map's view: shows a placeholder and owns the MapLibreMap. */
public class MapView extends FrameLayout {

    /** A pale land colour, so the map area stands apart from the app's panels. */
    private static final int PLACEHOLDER_COLOR = 0xFFE3EAD8;

    private final MapLibreMap map;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PLACEHOLDER_COLOR);
        setContentDescription("Map");
        map = new MapLibreMap(this);
    }

    /** Hands the map over on the main thread, unless the view is destroyed by then. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** After this the map hands itself to no one and finishes loading no style. */
    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
