package no.welmevex.app

import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString

/**
 * Drops contour line features whose bounding box lies entirely outside the
 * given bounds. Lines crossing the boundary are kept whole; features that
 * aren't non-empty line strings are dropped.
 */
object ContourFeatureClip {
    fun clipToBounds(
        features: List<Feature>,
        west: Double,
        south: Double,
        east: Double,
        north: Double,
    ): List<Feature> {
        // Sized for the case where every feature is kept. Input order is preserved.
        val kept = ArrayList<Feature>(features.size)
        for (f in features) {
            val ls = f.geometry() as? LineString ?: continue
            val coords = ls.coordinates()
            if (coords.isEmpty()) continue
            // The bounding box is seeded from the first point, which is why empty lines are
            // skipped above.
            var featWest = coords[0].longitude()
            var featEast = coords[0].longitude()
            var featSouth = coords[0].latitude()
            var featNorth = coords[0].latitude()
            for (i in 1 until coords.size) {
                val c = coords[i]
                val lon = c.longitude()
                val lat = c.latitude()
                if (lon < featWest) featWest = lon
                if (lon > featEast) featEast = lon
                if (lat < featSouth) featSouth = lat
                if (lat > featNorth) featNorth = lat
            }
            // Strict comparisons keep edge-touching boxes. With west=10 and east=20, a line
            // spanning lon 19..25 is kept, while one spanning lon 21..25 is dropped.
            if (featEast < west || featWest > east || featNorth < south || featSouth > north) continue
            kept.add(f)
        }
        return kept
    }
}
