/*
 * Stand-in for MapLibre's Android SDK interface CameraUpdate, because the real SDK renders through native code
 * that cannot run on the JVM.
 */
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

/** A change of the camera: gives the position the map moves to from its present one. */
public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap mapLibreMap);
}
