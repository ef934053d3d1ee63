/*
 * Stand-in for MapLibre's Android SDK class MapLibre, because the real SDK renders through native code that
 * cannot run on the JVM. It only keeps the application context that the app initialises it with.
 */
package org.maplibre.android;

import android.content.Context;

/** Process-wide MapLibre entry point; the app calls getInstance once before it shows a map. */
public final class MapLibre {

    private static MapLibre instance;

    private final Context context;

    private MapLibre(Context context) {
        this.context = context;
    }

    /** Returns the one instance, made on the first call with the given context's application context. */
    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new MapLibre(app != null ? app : context);
        }
        return instance;
    }
}
