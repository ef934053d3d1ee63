/*
 * Stand-in for MapLibre's Android SDK class BackgroundLayer,
 * because the real SDK renders through native code that cannot run on the JVM. It keeps what Layer keeps.
 */
package org.maplibre.android.style.layers;

/** A "background" style layer: the map's background. */
public class BackgroundLayer extends Layer {

    public BackgroundLayer(String layerId) {
        super(layerId, null);
    }

    public BackgroundLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
