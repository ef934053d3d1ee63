/*
 * Turns a Geofabrik-style region path into a list of MWM leaf ids and makes sure those leaves are
 * installed locally. resolveLeafIds tries the local alias table first, then the server catalog
 * from mwmListRegions, and narrows every result with filterLeavesForPath so leaves from another
 * country are dropped. ensureInstalled runs resolution, an installed check against mwmInstalled, a
 * blocking download, and the session open, in that order. A false result from it means MWM mode is
 * not used for that path.
 */
package no.welmevex.app

import android.content.Context
import android.util.Log
import uniffi.navi.FfiMwmRegion
import uniffi.navi.defaultPackServerBaseUrl
import uniffi.navi.mwmInstalled
import uniffi.navi.mwmListRegions

/**
 * Maps Geofabrik long-trip paths (e.g. `europe/norway/nordland`) to MWM leaf ids and
 * installs the matching MWM bundles.
 */
object LongTripMwmSupport {
    private const val TAG = "LongTripMwm"

    /**
     * Example: " Europe/Norway/Nordland " becomes "europe_norway_nordland".
     */
    fun geofabrikPathToBakeId(geofabrikPath: String): String =
        geofabrikPath.trim().lowercase().replace('/', '_')

    /**
     * Every underscore becomes a slash, so a path segment that already contained '_' does not come
     * back unchanged.
     */
    fun bakeIdToGeofabrikPath(bakeId: String): String =
        bakeId.trim().lowercase().replace('_', '/')

    fun bakeIdCandidates(geofabrikPath: String): List<String> {
        val base = geofabrikPathToBakeId(geofabrikPath)
        // The first candidate keeps hyphens and the second swaps them for underscores, so
        // "europe/x-y" yields ["europe_x-y", "europe_x_y"]. distinct() leaves one entry when there
        // is no hyphen.
        return listOf(base, base.replace('-', '_')).distinct()
    }

    /**
     * Expected MWM leaf id prefix (e.g. `Norway_`) for a Geofabrik path or bake id, or null when unknown.
     */
    fun expectedLeafCountryPrefix(geofabrikOrBakeId: String): String? {
        // Normalizing both separators gives a path and a bake id the same key, so "Europe/Norway"
        // and "europe_norway" both map to "Norway_".
        val key = geofabrikOrBakeId.trim().lowercase()
            .replace('-', '_')
            .replace('/', '_')
        return when {
            // Requiring an exact match or a trailing underscore stops a longer name that merely
            // starts with "europe_norway" from matching.
            key == "europe_norway" || key.startsWith("europe_norway_") -> "Norway_"
            key == "europe_denmark" || key.startsWith("europe_denmark_") -> "Denmark_"
            key == "europe_sweden" || key.startsWith("europe_sweden_") -> "Sweden_"
            key == "europe_finland" || key.startsWith("europe_finland_") -> "Finland_"
            key == "europe_germany" || key.startsWith("europe_germany_") -> "Germany_"
            else -> null
        }
    }

    /** Drops leaves outside the expected country prefix; keeps the list as is if none would remain. */
    fun filterLeavesForPath(geofabrikOrBakeId: String, leaves: List<String>): List<String> {
        val prefix = expectedLeafCountryPrefix(geofabrikOrBakeId) ?: return leaves
        val filtered = leaves.filter { it.startsWith(prefix) }
        if (filtered.size != leaves.size) {
            val dropped = leaves.filter { !it.startsWith(prefix) }
            Log.w(TAG, "stripped ${dropped.size} foreign leaf(s) from $geofabrikOrBakeId: $dropped")
        }
        // If no leaf carries the prefix, the unfiltered list is returned instead of an empty one.
        return filtered.ifEmpty { leaves }
    }

    /** Resolve MWM leaves for a Geofabrik path, or null when MWM is unavailable / no mapping. */
    fun resolveLeafIds(context: Context, geofabrikPath: String): List<String>? {
        if (!MwmClientBootstrap.isEnabled()) return null
        // The local alias table is tried first; the server catalog only when no alias matches.
        for (candidate in bakeIdCandidates(geofabrikPath)) {
            // The first candidate with an alias entry returns at once, and the catalog is never
            // queried.
            LongTripMwmGeofabrikAliases.leafIdsForBakeId(candidate)?.let { leaves ->
                val filtered = filterLeavesForPath(geofabrikPath, leaves)
                Log.i(TAG, "mapped $geofabrikPath -> alias (${filtered.size} leaves, alias-first)")
                return filtered
            }
        }
        LongTripMwmGeofabrikAliases.leafIdsForGeofabrikPath(geofabrikPath)?.let { leaves ->
            val filtered = filterLeavesForPath(geofabrikPath, leaves)
            Log.i(TAG, "mapped $geofabrikPath -> alias (${filtered.size} leaves, alias-first)")
            return filtered
        }
        val baseUrl = defaultPackServerBaseUrl()
        val dataDir = MwmDataDir.resolve(context).absolutePath
        // Any exception from the catalog call is logged and treated as no mapping, so null is
        // returned instead of the exception propagating.
        val catalog = runCatching { mwmListRegions(baseUrl, dataDir) }.getOrElse { e ->
            Log.w(TAG, "mwmListRegions failed for $geofabrikPath", e)
            return null
        }
        if (!catalog.ok || catalog.regions.isEmpty()) {
            Log.w(TAG, "mwm catalog unavailable for $geofabrikPath: ${catalog.error}")
            return null
        }
        val candidates = bakeIdCandidates(geofabrikPath).map { it.lowercase() }.toSet()
        fun matches(region: FfiMwmRegion): Boolean {
            val id = region.id.lowercase()
            // Region ids are lowercased and tested both as they are and with hyphens swapped for
            // underscores.
            return id in candidates || id.replace('-', '_') in candidates
        }
        // The first matching region in catalog order wins. A match with no leaf ids falls through
        // to the null result.
        val best = catalog.regions.firstOrNull(::matches)
        if (best != null && best.leafIds.isNotEmpty()) {
            val leaves = filterLeavesForPath(geofabrikPath, best.leafIds)
            Log.i(
                TAG,
                "mapped $geofabrikPath -> ${best.id} leaves=${leaves.size} (catalog ${best.leafIds.size}) " +
                    "bytes=${best.totalBytes}",
            )
            return leaves
        }
        Log.i(TAG, "no MWM region mapping for $geofabrikPath (tried $candidates)")
        return null
    }

    fun leavesInstalled(context: Context, leafIds: Collection<String>): Boolean {
        // An empty request counts as not installed rather than as vacuously true.
        if (leafIds.isEmpty()) return false
        val dataDir = MwmDataDir.resolve(context).absolutePath
        val installed = runCatching { mwmInstalled(dataDir) }.getOrNull() ?: return false
        // A null or blank version means no usable install, whatever leaf ids are listed.
        if (installed.version.isNullOrBlank()) return false
        val installedLeaves = installed.leafIds.toSet()
        return leafIds.all { it in installedLeaves }
    }

    /**
     * Ensures the MWM leaves for [geofabrikPath] are installed. Returns true when MWM mode
     * can be used.
     */
    fun ensureInstalled(context: Context, geofabrikPath: String): Boolean {
        val leafIds = resolveLeafIds(context, geofabrikPath) ?: return false
        if (leavesInstalled(context, leafIds)) {
            Log.i(TAG, "MWM already installed for $geofabrikPath (${leafIds.size} leaves)")
            return ComapsSessionBootstrap.ensureOpen(context, false)
        }
        // If regionName gives a blank label, the last path segment is used, e.g. "nordland" for
        // "europe/norway/nordland", and then the whole path.
        val regionLabel = RegionProgressMessages.regionName(geofabrikPath).ifBlank {
            geofabrikPath.substringAfterLast('/').ifBlank { geofabrikPath }
        }
        Log.i(TAG, "MWM install start $geofabrikPath leaves=$leafIds")
        if (!MwmMapDownloader.installBlocking(context, leafIds, regionLabel, geofabrikPath)) {
            // A reported failure is checked again against the data directory, and leaves found
            // there are used anyway.
            if (leavesInstalled(context, leafIds)) {
                Log.i(TAG, "MWM install reported fail but leaves present for $geofabrikPath")
                return ComapsSessionBootstrap.ensureOpen(context, false)
            }
            Log.w(TAG, "MWM install failed for $geofabrikPath — PBF fallback")
            return false
        }
        Log.i(TAG, "MWM install ok $geofabrikPath")
        // After a successful download, true is returned without calling ensureOpen, unlike the two
        // already-installed paths.
        return true
    }
}
