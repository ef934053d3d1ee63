/*
 * Stand-in for MapLibre's Android SDK class Layer, because the real SDK renders through native code that cannot
 * run on the JVM. A layer keeps its id, source, filter and the properties set on it, in the order they were set.
 */
package org.maplibre.android.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.maplibre.android.style.expressions.Expression;

/** One style layer. Subclasses name the layer type; all keep their state here. */
public abstract class Layer {

    private final String id;
    private final String sourceId;
    private String sourceLayer;
    private Expression filter;
    private float minZoom = 0f;
    private float maxZoom = 24f;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    /** The id of the source this layer draws; null for a background layer. */
    public String getSourceId() {
        return sourceId;
    }

    public String getSourceLayer() {
        return sourceLayer;
    }

    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setFilter(Expression filter) {
        this.filter = filter;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /** Sets each given property; a later value for the same name replaces the earlier one. */
    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
    }

    /** "visible" unless a "visibility" property says otherwise. */
    @SuppressWarnings("unchecked")
    public PropertyValue<String> getVisibility() {
        PropertyValue<?> set = properties.get("visibility");
        return set != null ? (PropertyValue<String>) set : new PropertyValue<>("visibility", "visible");
    }

    /** The property of the given style name as it was set, or a null-valued one. */
    @SuppressWarnings("unchecked")
    <T> PropertyValue<T> property(String name) {
        PropertyValue<?> set = properties.get(name);
        return set != null ? (PropertyValue<T>) set : new PropertyValue<>(name, null);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + id + ", source=" + sourceId + ", " + properties.values() + ")";
    }
}
