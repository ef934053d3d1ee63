package no.welmevex.app

import java.io.File

/** Map data for planning again along the way (look-ahead POIs, reroutes) without a pack. */
object RouteReplan {
    /** The region extract under [dataDir] that a plan falls back to, or null when there is none. */
    fun resolvePbf(dataDir: File): File? = resolveRegionPbf(dataDir)?.takeIf { it.isFile }
}
