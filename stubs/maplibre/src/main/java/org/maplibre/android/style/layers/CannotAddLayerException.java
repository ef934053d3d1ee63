/*
 * Stand-in for MapLibre's Android SDK class CannotAddLayerException, because the real SDK renders through native
 * code that cannot run on the JVM.
 */
package org.maplibre.android.style.layers;

/** Thrown when a layer cannot be added: its id is taken, or the layer it should go beside is not there. */
public class CannotAddLayerException extends RuntimeException {

    public CannotAddLayerException(String message) {
        super(message);
    }
}
