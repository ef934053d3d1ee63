package no.welmevex.app

import java.io.File

/**
 * Region ids and the extracts behind them. A region is a Geofabrik path (`europe/norway`);
 * its extract is `packs/<path>-latest.osm.pbf` under the data dir, as Geofabrik lays it out.
 */
object PackRegionAvailability {
    const val PACKS_DIR = "packs"
    const val PBF_SUFFIX = "-latest.osm.pbf"

    /** " /Europe/Norway-latest.osm.pbf " → "europe/norway". */
    fun normalize(id: String): String = GeofabrikDownloadCatalog.canonicalizePath(id)

    /** Same region, also when one side names only the last path segment (`norway` ~ `europe/norway`). */
    fun regionIdsMatchForCatalog(a: String?, b: String?): Boolean {
        val x = normalize(a ?: "")
        val y = normalize(b ?: "")
        if (x.isEmpty() || y.isEmpty()) return false
        return x == y || x.endsWith("/$y") || y.endsWith("/$x")
    }

    fun installedPackRegionIds(regions: Collection<InstalledMaps.Region>): Set<String> =
        regions.map { normalize(it.regionId) }.filter { it.isNotEmpty() }.toSet()

    /**
     * Whether [region] may be indexed from [pbf]: the extract must exist, and only a region
     * that is an installed pack may go into the product database ([productDb]).
     */
    fun mayIndexRegion(region: String, pbf: File, packIds: Collection<String>, productDb: Boolean): Boolean {
        if (!pbf.isFile) return false
        if (!productDb) return true
        return normalize(region).isNotEmpty() && packIds.any { regionIdsMatchForCatalog(it, region) }
    }

    fun pbfFile(dataDir: File, region: String): File = File(dataDir, "$PACKS_DIR/${normalize(region)}$PBF_SUFFIX")

    fun resolvePbfForRegion(dataDir: File, region: String): File? =
        pbfFile(dataDir, region).takeIf { normalize(region).isNotEmpty() && it.isFile }
}
