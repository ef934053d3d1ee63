/*
 * Stand-in for MapLibre's Android SDK class Style, because the real SDK renders through native code that cannot
 * run on the JVM. A Style keeps the style document it was loaded from and the layers, sources and images of that
 * document and of the app's calls, in drawing order; nothing is drawn.
 */
package org.maplibre.android.maps;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.BackgroundLayer;
import org.maplibre.android.style.layers.CannotAddLayerException;
import org.maplibre.android.style.layers.CircleLayer;
import org.maplibre.android.style.layers.FillExtrusionLayer;
import org.maplibre.android.style.layers.FillLayer;
import org.maplibre.android.style.layers.HeatmapLayer;
import org.maplibre.android.style.layers.HillshadeLayer;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.layers.PropertyValue;
import org.maplibre.android.style.layers.RasterLayer;
import org.maplibre.android.style.layers.SymbolLayer;
import org.maplibre.android.style.sources.CannotAddSourceException;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.style.sources.RasterDemSource;
import org.maplibre.android.style.sources.RasterSource;
import org.maplibre.android.style.sources.Source;
import org.maplibre.android.style.sources.VectorSource;

/** The map's loaded style: its layers (bottom first), sources and images. */
public class Style {

    private static final String TAG = "MapLibreStandIn";

    /** Array-valued layout properties whose plain value is a list of strings, not an expression. */
    private static final List<String> STRING_ARRAY_PROPERTIES =
        Arrays.asList("text-font", "text-variable-anchor", "text-writing-mode");

    private final Builder builder;
    private String json = "";
    private boolean fullyLoaded;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(Builder builder) {
        this.builder = builder;
    }

    /** The URI the style was set from, or "" when it was set from JSON. */
    public String getUri() {
        return builder.uri != null ? builder.uri : "";
    }

    /** The style document as it was loaded. */
    public String getJson() {
        return json;
    }

    /** True from the load until the map's style is replaced; calls on a replaced style fail. */
    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public List<Layer> getLayers() {
        validateState("getLayers");
        return new ArrayList<>(layers);
    }

    public Layer getLayer(String id) {
        validateState("getLayer");
        int index = indexOfLayer(id);
        return index >= 0 ? layers.get(index) : null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Layer> T getLayerAs(String id) {
        return (T) getLayer(id);
    }

    /** Adds the layer on top of all others. */
    public void addLayer(Layer layer) {
        validateState("addLayer");
        insertLayer(layer, layers.size());
    }

    /** Adds the layer directly below the layer with the given id. */
    public void addLayerBelow(Layer layer, String below) {
        validateState("addLayerBelow");
        insertLayer(layer, siblingIndex(below));
    }

    /** Adds the layer directly above the layer with the given id. */
    public void addLayerAbove(Layer layer, String above) {
        validateState("addLayerAbove");
        insertLayer(layer, siblingIndex(above) + 1);
    }

    /** Adds the layer at the given index of the drawing order (0 is the bottom). */
    public void addLayerAt(Layer layer, int index) {
        validateState("addLayerAt");
        if (index < 0 || index > layers.size()) {
            throw new CannotAddLayerException("Cannot add layer " + layer.getId() + " at index " + index
                + " of " + layers.size());
        }
        insertLayer(layer, index);
    }

    public boolean removeLayer(String id) {
        validateState("removeLayer");
        int index = indexOfLayer(id);
        if (index < 0) return false;
        layers.remove(index);
        return true;
    }

    public boolean removeLayer(Layer layer) {
        return removeLayer(layer.getId());
    }

    public boolean removeLayerAt(int index) {
        validateState("removeLayerAt");
        if (index < 0 || index >= layers.size()) return false;
        layers.remove(index);
        return true;
    }

    public List<Source> getSources() {
        validateState("getSources");
        return new ArrayList<>(sources.values());
    }

    public Source getSource(String id) {
        validateState("getSource");
        return sources.get(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String id) {
        return (T) getSource(id);
    }

    public void addSource(Source source) {
        validateState("addSource");
        if (sources.containsKey(source.getId())) {
            throw new CannotAddSourceException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    /** Removes the source unless a layer still draws from it (then it stays and false is returned). */
    public boolean removeSource(String id) {
        validateState("removeSource");
        if (!sources.containsKey(id)) return false;
        for (Layer layer : layers) {
            if (id.equals(layer.getSourceId())) {
                Log.w(TAG, "Source " + id + " is in use by layer " + layer.getId() + " and is not removed");
                return false;
            }
        }
        sources.remove(id);
        return true;
    }

    public boolean removeSource(Source source) {
        return removeSource(source.getId());
    }

    public void addImage(String name, Bitmap bitmap) {
        addImage(name, bitmap, false);
    }

    /** Keeps the image under its name; sdf (recolourable icon) makes no difference when nothing is drawn. */
    public void addImage(String name, Bitmap bitmap, boolean sdf) {
        validateState("addImage");
        images.put(name, bitmap);
    }

    public Bitmap getImage(String id) {
        validateState("getImage");
        return images.get(id);
    }

    public void removeImage(String name) {
        validateState("removeImage");
        images.remove(name);
    }

    private void validateState(String method) {
        if (!fullyLoaded) {
            throw new IllegalStateException("Calling " + method + " when a newer style is loading/has loaded.");
        }
    }

    private int indexOfLayer(String id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    private int siblingIndex(String id) {
        int index = indexOfLayer(id);
        if (index < 0) throw new CannotAddLayerException("Could not find layer: " + id);
        return index;
    }

    private void insertLayer(Layer layer, int index) {
        if (indexOfLayer(layer.getId()) >= 0) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
        layers.add(index, layer);
    }

    /** Takes the layers and sources of the style document and marks the style loaded. */
    void load(String document) throws JSONException {
        JSONObject doc = new JSONObject(document);
        JSONObject docSources = doc.optJSONObject("sources");
        if (docSources != null) {
            for (Iterator<String> ids = docSources.keys(); ids.hasNext(); ) {
                String id = ids.next();
                Source source = sourceFromJson(id, docSources.getJSONObject(id));
                if (source != null) sources.put(id, source);
            }
        }
        JSONArray docLayers = doc.optJSONArray("layers");
        for (int i = 0; docLayers != null && i < docLayers.length(); i++) {
            Layer layer = layerFromJson(docLayers.getJSONObject(i));
            if (layer != null) layers.add(layer);
        }
        json = document;
        fullyLoaded = true;
    }

    /** Called when the map's style is replaced: this one no longer answers. */
    void clear() {
        fullyLoaded = false;
    }

    private static Source sourceFromJson(String id, JSONObject source) {
        String type = source.optString("type");
        JSONArray tiles = source.optJSONArray("tiles");
        String address = source.optString("url", tiles != null ? tiles.optString(0) : "");
        switch (type) {
            case "vector":
                return new VectorSource(id, address);
            case "raster":
                return new RasterSource(id, address);
            case "raster-dem":
                return new RasterDemSource(id, address);
            case "geojson":
                Object data = source.opt("data");
                return data instanceof JSONObject ? new GeoJsonSource(id, data.toString()) : new GeoJsonSource(id);
            default:
                Log.w(TAG, "Source " + id + " of type " + type + " is not kept");
                return null;
        }
    }

    private static Layer layerFromJson(JSONObject spec) throws JSONException {
        String id = spec.getString("id");
        String source = spec.optString("source", null);
        String type = spec.optString("type");
        Layer layer;
        switch (type) {
            case "background":
                layer = new BackgroundLayer(id);
                break;
            case "fill":
                layer = new FillLayer(id, source);
                break;
            case "line":
                layer = new LineLayer(id, source);
                break;
            case "symbol":
                layer = new SymbolLayer(id, source);
                break;
            case "circle":
                layer = new CircleLayer(id, source);
                break;
            case "raster":
                layer = new RasterLayer(id, source);
                break;
            case "hillshade":
                layer = new HillshadeLayer(id, source);
                break;
            case "fill-extrusion":
                layer = new FillExtrusionLayer(id, source);
                break;
            case "heatmap":
                layer = new HeatmapLayer(id, source);
                break;
            default:
                Log.w(TAG, "Layer " + id + " of type " + type + " is not kept");
                return null;
        }
        if (spec.has("source-layer")) layer.setSourceLayer(spec.getString("source-layer"));
        if (spec.has("filter")) layer.setFilter(Expression.raw(spec.getJSONArray("filter").toString()));
        if (spec.has("minzoom")) layer.setMinZoom((float) spec.getDouble("minzoom"));
        if (spec.has("maxzoom")) layer.setMaxZoom((float) spec.getDouble("maxzoom"));
        for (String group : new String[] {"layout", "paint"}) {
            JSONObject properties = spec.optJSONObject(group);
            if (properties == null) continue;
            for (Iterator<String> names = properties.keys(); names.hasNext(); ) {
                String name = names.next();
                layer.setProperties(new PropertyValue<>(name, propertyFromJson(name, properties.get(name))));
            }
        }
        return layer;
    }

    /** An array led by an operator name is an expression; other values are kept as plain values. */
    private static Object propertyFromJson(String name, Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            if (array.length() > 0 && array.get(0) instanceof String && !STRING_ARRAY_PROPERTIES.contains(name)) {
                return Expression.raw(array.toString());
            }
            Object[] out = new Object[array.length()];
            for (int i = 0; i < out.length; i++) out[i] = propertyFromJson(name, array.get(i));
            return out;
        }
        if (value instanceof JSONObject) return value.toString();
        return value == JSONObject.NULL ? null : value;
    }

    /** Where a style comes from: a URI (file://, asset://, http(s)://) or a JSON document. */
    public static class Builder {

        private String uri;
        private String json;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public Builder fromJson(String json) {
            this.json = json;
            return this;
        }

        public String getUri() {
            return uri;
        }

        public String getJson() {
            return json;
        }
    }

    /** Told when a style has loaded. */
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
