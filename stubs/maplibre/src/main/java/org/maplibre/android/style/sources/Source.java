/*
 * Stand-in for MapLibre's Android SDK class Source, because the real SDK renders through native code that cannot
 * run on the JVM. A source keeps its id; subclasses keep their data or tile address.
 */
package org.maplibre.android.style.sources;

/** One style source that layers draw from by its id. */
public abstract class Source {

    private final String id;

    Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + id + ")";
    }
}
