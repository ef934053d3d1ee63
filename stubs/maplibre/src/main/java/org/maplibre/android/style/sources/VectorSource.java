/*
 * Stand-in for MapLibre's Android SDK class VectorSource,
 * because the real SDK renders through native code that cannot run on the JVM. It keeps the address it is given
 * and loads nothing.
 */
package org.maplibre.android.style.sources;

/** A source of vector tiles, by TileJSON or tile URL. */
public class VectorSource extends Source {

    private final String uri;

    public VectorSource(String id, String uri) {
        super(id);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
