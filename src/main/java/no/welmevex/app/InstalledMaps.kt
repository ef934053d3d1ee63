/*
 * Scans the pack directories for region extracts and records, for each region, which routing
 * graphs sit next to its extract and the state of its place index. refresh walks each distinct
 * root, builds a Region for every PBF file keyed by its normalized relative path, and publishes
 * the sorted snapshot through an atomic reference. current and summaryText only read that last
 * published snapshot, so they show nothing until refresh has run once.
 */
package no.welmevex.app

import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * The region extracts on the device and what is ready for each: the routing profiles whose
 * old-format graphs (`<stem>.<profile>.rkyv`) load, and the state of its place index.
 * [refresh] rescans the pack dirs; [current] is the last scan.
 */
object InstalledMaps {
    enum class PlaceIndexState { INTACT, LEGACY_INTACT, MISSING }

    data class Region(
        val regionId: String,
        val stem: String,
        val packDir: File,
        val profilesLoadable: List<String>,
        val placeIndex: PlaceIndexState,
    )

    data class Snapshot(val regions: Map<String, Region>)

    private val last = AtomicReference<Snapshot?>(null)

    fun current(): Snapshot? = last.get()

    fun refresh(context: Context): Snapshot {
        val dataDir = NaviAppData.resolve(context)
        val roots = listOf(File(dataDir, PackRegionAvailability.PACKS_DIR), LongTripPackStorage.packDownloadDir(context))
        val regions = sortedMapOf<String, Region>()
        for (root in roots.distinctBy { it.absolutePath }) {
            root.walkTopDown().filter { it.isFile && it.name.endsWith(PackRegionAvailability.PBF_SUFFIX) }.forEach { pbf ->
                val id = PackRegionAvailability.normalize(pbf.relativeTo(root).invariantSeparatorsPath)
                val stem = pbf.name.removeSuffix(".osm.pbf")
                // A sibling file named "<stem>.<profile>.rkyv" yields its profile: for
                // norway-latest.osm.pbf, norway-latest.car.rkyv gives "car"; a missing parent or a
                // directory that cannot be listed gives an empty list.
                val profiles = pbf.parentFile?.listFiles { f -> f.name.startsWith("$stem.") && f.name.endsWith(".rkyv") }
                    ?.map { it.name.removePrefix("$stem.").removeSuffix(".rkyv") }?.sorted().orEmpty()
                // When the same id turns up under both roots, the later root's entry overwrites
                // the earlier one.
                regions[id] = Region(id, stem, pbf.parentFile ?: root, profiles, placeIndexState(dataDir, id))
            }
        }
        return Snapshot(regions).also { last.set(it) }
    }

    private fun placeIndexState(dataDir: File, id: String): PlaceIndexState = when {
        PlaceIndexIntact.isIntact(dataDir, id) -> PlaceIndexState.INTACT
        // In the legacy check, any failure reading the database, or a count of zero, falls through
        // to MISSING.
        runCatching {
            PlaceIndexIntact.readRows(File(dataDir, PlaceIndexStorage.DB_NAME),
                "SELECT COUNT(*) FROM name_entries WHERE region_id = ?", id)
        }.getOrNull()?.firstOrNull()?.firstOrNull()?.toLongOrNull()?.let { it > 0 } == true -> PlaceIndexState.LEGACY_INTACT
        else -> PlaceIndexState.MISSING
    }

    fun summaryText(): String {
        val snap = current() ?: return "installed maps: not scanned"
        if (snap.regions.isEmpty()) return "installed maps: none"
        return "installed maps: " + snap.regions.values.joinToString("; ") {
            "${it.regionId} place=${it.placeIndex} profiles=${it.profilesLoadable.joinToString(",").ifEmpty { "-" }}"
        }
    }
}
