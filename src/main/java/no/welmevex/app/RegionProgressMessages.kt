package no.welmevex.app

/**
 * Region names and "k of n" sequence marks for download and install progress lines, so a
 * long trip's lines say which of its regions is being fetched.
 */
object RegionProgressMessages {
    /** Display name of a Geofabrik path or bake id (`europe_norway` reads like `europe/norway`). */
    fun regionName(regionId: String): String {
        val id = regionId.trim()
        if (id.isEmpty()) return ""
        val path = if ('/' in id) id else LongTripMwmSupport.bakeIdToGeofabrikPath(id)
        return RegionCoverage.displayName(path)
    }

    /** 1-based position and count of [path] in the active long-trip plan, or null when it is not in one. */
    fun sequenceFor(path: String): Pair<Int, Int>? {
        val order = LongTripCoordinator.currentPlan()?.regionsInOrder ?: return null
        val i = order.indexOfFirst { PackRegionAvailability.regionIdsMatchForCatalog(it, path) }
        return if (i < 0 || order.size < 2) null else (i + 1) to order.size
    }

    /** Appends the region name, and "(k/n)" when both are given, to [line]. */
    fun annotate(line: String, region: String, index: Int?, total: Int?): String {
        val name = regionName(region).ifBlank { region }
        val seq = if (index != null && total != null) " ($index/$total)" else ""
        return if (name.isBlank()) line + seq else "$line — $name$seq"
    }
}
