/*
 * Stand-in for MapLibre's Android SDK class RasterSource,
 * because the real SDK renders through native code that cannot run on the JVM. It keeps the address it is given
 * and loads nothing.
 */
package org.maplibre.android.style.sources;

/** A source of raster tiles, by TileJSON or tile URL. */
public class RasterSource extends Source {

    private final String uri;

    public RasterSource(String id, String uri) {
        super(id);
        this.uri = uri;
    }

    /** The tile size only sizes drawn tiles, and the stand-in draws none. */
    public RasterSource(String id, String uri, int tileSize) {
        this(id, uri);
    }

    public String getUri() {
        return uri;
    }
}
