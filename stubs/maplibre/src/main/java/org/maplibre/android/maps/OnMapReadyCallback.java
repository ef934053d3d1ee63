/*
 * Stand-in for MapLibre's Android SDK interface OnMapReadyCallback, because the real SDK renders through native
 * code that cannot run on the JVM.
 */
package org.maplibre.android.maps;

/** Told once the MapView has its MapLibreMap ready. */
public interface OnMapReadyCallback {
    void onMapReady(MapLibreMap mapLibreMap);
}
