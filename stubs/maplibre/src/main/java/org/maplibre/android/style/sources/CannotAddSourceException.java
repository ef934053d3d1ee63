/*
 * Stand-in for MapLibre's Android SDK class CannotAddSourceException, because the real SDK renders through native
 * code that cannot run on the JVM.
 */
package org.maplibre.android.style.sources;

/** Thrown when a source cannot be added because its id is taken. */
public class CannotAddSourceException extends RuntimeException {

    public CannotAddSourceException(String message) {
        super(message);
    }
}
