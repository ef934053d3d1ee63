/*
 * Stand-in for MapLibre's Android SDK class GeoJsonSource, because the real SDK renders through native code that
 * cannot run on the JVM. It keeps the features it is given (with the real MapLibre geojson types).
 */
package org.maplibre.android.style.sources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.maplibre.android.style.expressions.Expression;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Geometry;

/** A source of GeoJSON features that the app sets and replaces. */
public class GeoJsonSource extends Source {

    private List<Feature> features = Collections.emptyList();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        setGeoJson(features);
    }

    public GeoJsonSource(String id, Feature feature) {
        super(id);
        setGeoJson(feature);
    }

    /** A source from GeoJSON text: a FeatureCollection, a Feature or a bare geometry. */
    public GeoJsonSource(String id, String geoJson) {
        super(id);
        setGeoJson(geoJson);
    }

    public void setGeoJson(FeatureCollection features) {
        List<Feature> list = features != null ? features.features() : null;
        this.features = list != null ? new ArrayList<>(list) : Collections.emptyList();
    }

    public void setGeoJson(Feature feature) {
        this.features = Collections.singletonList(feature);
    }

    public void setGeoJson(Geometry geometry) {
        setGeoJson(Feature.fromGeometry(geometry));
    }

    /** Replaces the features with those of the GeoJSON text. */
    public void setGeoJson(String json) {
        String type = com.google.gson.JsonParser.parseString(json).getAsJsonObject().get("type").getAsString();
        if ("FeatureCollection".equals(type)) {
            setGeoJson(FeatureCollection.fromJson(json));
        } else if ("Feature".equals(type)) {
            setGeoJson(Feature.fromJson(json));
        } else {
            setGeoJson(Feature.fromJson("{\"type\":\"Feature\",\"properties\":{},\"geometry\":" + json + "}"));
        }
    }

    /** The source's features. The stand-in evaluates no filter, so it takes only a null one. */
    public List<Feature> querySourceFeatures(Expression filter) {
        if (filter != null) {
            throw new UnsupportedOperationException("The MapLibre stand-in evaluates no filter expressions");
        }
        return new ArrayList<>(features);
    }
}
