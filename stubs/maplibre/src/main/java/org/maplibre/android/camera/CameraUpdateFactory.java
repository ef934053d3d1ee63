/*
 * Stand-in for MapLibre's Android SDK class CameraUpdateFactory, because the real SDK renders through native code
 * that cannot run on the JVM. Each update changes only its own part of the present camera.
 */
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;

/** Makes the CameraUpdates that moveCamera, easeCamera and animateCamera take. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves to the given position; parts that it leaves unset (no target) keep the present camera's. */
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return map -> {
            CameraPosition now = map.getCameraPosition();
            return new CameraPosition(position.target != null ? position.target : now.target,
                position.zoom, position.tilt, position.bearing);
        };
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).build();
    }

    public static CameraUpdate newLatLngZoom(LatLng target, double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).target(target).zoom(zoom).build();
    }

    public static CameraUpdate zoomTo(double zoom) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
    }

    public static CameraUpdate tiltTo(double tilt) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).tilt(tilt).build();
    }

    public static CameraUpdate bearingTo(double bearing) {
        return map -> new CameraPosition.Builder(map.getCameraPosition()).bearing(bearing).build();
    }
}
