/*
 * Stand-in for MapLibre's Android SDK class MapLibreMap, because the real SDK renders through native code that
 * cannot run on the JVM. It loads and keeps the style the app sets (from a file, an asset, an http(s) address or
 * JSON) and keeps the camera where the app moves it; transitions finish at once, and nothing is drawn.
 */
package org.maplibre.android.maps;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;

/** The map behind a MapView: its style and its camera. */
public final class MapLibreMap {

    private static final String TAG = "MapLibreStandIn";

    /** The map's default zoom and tilt limits. */
    private static final double MAX_ZOOM = 25.5;
    private static final double MAX_TILT = 60.0;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Style style;
    private int styleGeneration;
    private Style.OnStyleLoaded setStyleCallback;
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private CameraPosition camera = CameraPosition.DEFAULT;

    MapLibreMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** The style once it has loaded; null while none is set or a new one is loading. */
    public Style getStyle() {
        return style != null && style.isFullyLoaded() ? style : null;
    }

    /** Hands over the loaded style now, or once the style that is loading has loaded. */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        Style loaded = getStyle();
        if (loaded != null) {
            onStyleLoaded.onStyleLoaded(loaded);
        } else {
            awaitingStyle.add(onStyleLoaded);
        }
    }

    public void setStyle(String uri) {
        setStyle(new Style.Builder().fromUri(uri), null);
    }

    public void setStyle(String uri, Style.OnStyleLoaded onStyleLoaded) {
        setStyle(new Style.Builder().fromUri(uri), onStyleLoaded);
    }

    public void setStyle(Style.Builder builder) {
        setStyle(builder, null);
    }

    /**
     * Replaces the style: the old one stops answering at once, the new one is read and then loaded on the main
     * thread, and the callback is told unless a newer setStyle came first. A style that cannot be read or parsed
     * is logged and never loads, so the callback is not told.
     */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded onStyleLoaded) {
        if (style != null) style.clear();
        Style next = new Style(builder);
        style = next;
        setStyleCallback = onStyleLoaded;
        int generation = ++styleGeneration;
        String uri = builder.getUri();
        if (builder.getJson() != null) {
            mainHandler.post(() -> finishLoading(next, generation, builder.getJson(), null));
        } else if (uri != null && (uri.startsWith("http://") || uri.startsWith("https://"))) {
            new Thread(() -> {
                String text = null;
                Exception error = null;
                try {
                    text = fetch(uri);
                } catch (IOException e) {
                    error = e;
                }
                String document = text;
                Exception failure = error;
                mainHandler.post(() -> finishLoading(next, generation, document, failure));
            }, "MapLibreStandIn-style").start();
        } else {
            String text = null;
            Exception error = null;
            try {
                text = readLocal(uri);
            } catch (IOException e) {
                error = e;
            }
            String document = text;
            Exception failure = error;
            mainHandler.post(() -> finishLoading(next, generation, document, failure));
        }
    }

    private void finishLoading(Style next, int generation, String document, Exception error) {
        if (generation != styleGeneration || mapView.isDestroyed()) return;
        if (error == null) {
            try {
                next.load(document);
            } catch (Exception e) {
                error = e;
            }
        }
        if (error != null) {
            Log.e(TAG, "Failed to load the style " + next.getUri() + ": " + error.getMessage());
            return;
        }
        Style.OnStyleLoaded callback = setStyleCallback;
        setStyleCallback = null;
        if (callback != null) callback.onStyleLoaded(next);
        List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
        awaitingStyle.clear();
        for (Style.OnStyleLoaded each : waiting) each.onStyleLoaded(next);
    }

    /** Reads a file:// or asset:// style document. */
    private String readLocal(String uri) throws IOException {
        if (uri == null) throw new IOException("No style URI");
        if (uri.startsWith("file://")) {
            return new String(Files.readAllBytes(new File(Uri.parse(uri).getPath()).toPath()), StandardCharsets.UTF_8);
        }
        if (uri.startsWith("asset://")) {
            try (InputStream in = mapView.getContext().getAssets().open(uri.substring("asset://".length()))) {
                return readAll(in);
            }
        }
        throw new IOException("Unsupported style URI: " + uri);
    }

    private static String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try (InputStream in = connection.getInputStream()) {
            return readAll(in);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    /** Moves the camera at once; zoom and tilt stay within the map's limits. */
    public void moveCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition wanted = update.getCameraPosition(this);
        camera = new CameraPosition(wanted.target, clamp(wanted.zoom, 0.0, MAX_ZOOM), clamp(wanted.tilt, 0.0, MAX_TILT),
            wanted.bearing);
        if (callback != null) callback.onFinish();
    }

    public void easeCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    /** The stand-in has no frames to ease over, so the camera arrives at once. */
    public void easeCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, null);
    }

    public void easeCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update, callback);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    /** The stand-in has no frames to animate over, so the camera arrives at once. */
    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update, callback);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Told when a camera transition has finished or was cancelled. */
    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }
}
