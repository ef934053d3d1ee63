/*
 * Works out, for a set of map regions, how far each has got from download through place indexing
 * and corridor skeleton building to being ready for car routing. It combines the installed map
 * records, the background download and index jobs, the long-trip plan states and the native
 * skeleton progress. refresh picks the region ids and builds one RegionLine per region through
 * lineFor. It then joins their texts into a panel and stores the resulting Snapshot, which
 * current() returns until the next refresh. The skeleton and readiness checks can also be called
 * on their own.
 */
package no.welmevex.app

import android.content.Context
import android.content.res.Resources
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import uniffi.navi.FfiCorridorSkeletonProgress
import uniffi.navi.TravelProfile
import uniffi.navi.corridorSkeletonIsReady
import uniffi.navi.corridorSkeletonProgressSnapshot

/**
 * Single user-facing truth for download → index → corridor skeleton → routing readiness.
 */
object RegionReadiness {
    /**
     * Starts as "ready, nothing blocking" with no lines, so current() reports that state before
     * the first refresh; each refresh replaces it whole.
     */
    private val sticky = AtomicReference(Snapshot(emptyList(), "", true, false))

    fun current(): Snapshot = sticky.get()

    /**
     * A blank stem counts as absent; otherwise either a .bin or a .json skeleton file next to the
     * pack is enough.
     */
    fun skeletonArtifactsPresent(packDir: File, stem: String): Boolean {
        val s = stem.trim()
        if (s.isEmpty()) return false
        return File(packDir, "$s.navi-corridor-skeleton.bin").isFile ||
            File(packDir, "$s.navi-corridor-skeleton.json").isFile
    }

    /**
     * Asks the native library first and falls back to looking for skeleton files, so a true from
     * either source makes the region count as ready.
     */
    fun carSkeletonReady(packDir: File, stem: String): Boolean {
        val s = stem.trim()
        if (s.isEmpty()) return false
        val viaRust =
            runCatching {
                corridorSkeletonIsReady(packDir.absolutePath, s, TravelProfile.CAR)
            }.getOrDefault(false)
        if (viaRust) return true
        return skeletonArtifactsPresent(packDir, s)
    }

    /**
     * Both conditions are required: an intact place index (current or legacy) and a car skeleton.
     */
    fun regionFullyReady(region: InstalledMaps.Region): Boolean {
        if (
            region.placeIndex != InstalledMaps.PlaceIndexState.INTACT &&
            region.placeIndex != InstalledMaps.PlaceIndexState.LEGACY_INTACT
        ) {
            return false
        }
        return carSkeletonReady(region.packDir, region.stem)
    }

    /**
     * Region ids come from the first available source: a non-empty explicit list, then the
     * long-trip plan order, then the active download path, then all installed region keys sorted.
     * An empty explicit list falls through just like null.
     */
    fun refresh(
        context: Context,
        regionIds: List<String>? = null,
    ): Snapshot {
        val resources = context.resources
        val installed = InstalledMaps.current()
        val activePath = RegionDownloadBackground.activeRegionPath().trim()
        val ids =
            regionIds
                ?.takeIf { it.isNotEmpty() }
                ?.map { PackRegionAvailability.normalize(it) }
                ?: LongTripCoordinator.currentPlan()?.regionsInOrder?.map { PackRegionAvailability.normalize(it) }
                ?: if (activePath.isNotEmpty()) {
                    listOf(PackRegionAvailability.normalize(activePath))
                } else {
                    installed?.regions?.keys?.sorted() ?: emptyList()
                }
        // Drops empty and duplicate ids and applies a leaf-name check that removes overview
        // regions such as "world_overview".
        val distinct = ids
            .filter { it.isNotEmpty() }
            .distinct()
            .filter { id ->
                val leaf = id.substringAfterLast('/').lowercase()
                leaf != "world_overview" && !leaf.endsWith("") && !leaf.contains("overview")
            }
        // If the native progress query fails, this is null, and building lines then show no
        // percentage.
        val skelProg = runCatching { corridorSkeletonProgressSnapshot() }.getOrNull()
        val mwmPath = MwmMapDownloader.activeGeofabrikPath().trim()
        // Prefers the background region download's status line and falls back to the map
        // downloader's line when that is blank.
        val mwmRegionLine = RegionDownloadBackground.uiLine().ifBlank { MwmMapDownloader.uiLine() }
        val mwmRegionIndex =
            RegionDownloadBackground.placeIndexProgressLine().ifBlank { PlaceIndexBackground.statusLine() }

        val lines =
            distinct.map { regionId ->
                val inst = installed?.regions?.entries
                    ?.firstOrNull { PackRegionAvailability.regionIdsMatchForCatalog(it.key, regionId) }
                    ?.value
                val lt = LongTripCoordinator.currentPlan()?.states?.entries
                    ?.firstOrNull { PackRegionAvailability.regionIdsMatchForCatalog(it.key, regionId) }
                    ?.value
                lineFor(
                    resources = resources,
                    regionId = regionId,
                    installed = inst,
                    longTripState = lt,
                    activePath = activePath,
                    mwmPath = mwmPath,
                    mwmRegionLine = mwmRegionLine,
                    mwmRegionIndex = mwmRegionIndex,
                    skelProg = skelProg,
                )
            }
        // An empty list is never all ready. Missing regions do not block routing, while any region
        // in download, indexing or building does.
        val allReady = lines.isNotEmpty() && lines.all { it.phase == Phase.Ready }
        val blocksRouting = lines.any { it.phase != Phase.Ready && it.phase != Phase.Missing }
        val panel =
            if (lines.isEmpty()) {
                ""
            } else {
                buildString {
                    lines.forEach { line ->
                        if (isNotEmpty()) append('\n')
                        append(line.detail)
                    }
                    // The routing-blocked notice is appended only when some region is
                    // mid-preparation.
                    if (blocksRouting && !allReady) {
                        append('\n')
                        append(resources.getString(R.string.region_readiness_routing_blocked))
                    }
                }
            }
        return Snapshot(
            lines = lines,
            panelText = panel,
            allReady = allReady,
            blocksRouting = blocksRouting && !allReady,
        ).also { sticky.set(it) }
    }

    /**
     * Builds one region's line. Its phase is taken from the first branch of the when below that
     * matches, so the branch order sets the priority.
     */
    private fun lineFor(
        resources: Resources,
        regionId: String,
        installed: InstalledMaps.Region?,
        longTripState: LongTripCoordinator.State?,
        activePath: String,
        mwmPath: String,
        mwmRegionLine: String,
        mwmRegionIndex: String,
        skelProg: FfiCorridorSkeletonProgress?,
    ): RegionLine {
        // The display name falls back to the id's last path segment, and then to the whole id.
        val display = RegionProgressMessages.regionName(regionId).ifBlank {
            regionId.substringAfterLast('/').ifBlank { regionId }
        }
        val matchesActive =
            activePath.isNotEmpty() &&
                PackRegionAvailability.regionIdsMatchForCatalog(activePath, regionId)
        val matchesMwm =
            mwmPath.isNotEmpty() &&
                PackRegionAvailability.regionIdsMatchForCatalog(mwmPath, regionId)
        // When either status line reads as place preparation, the active download is counted as
        // indexing instead of downloading.
        val mwmRegionIndexLooksActive =
            looksLikePlacePrepare(mwmRegionIndex) || looksLikePlacePrepare(mwmRegionLine)
        val downloading =
            (matchesActive && RegionDownloadBackground.isRunning() && !mwmRegionIndexLooksActive) ||
                (matchesMwm && MwmMapDownloader.isRunning())
        val indexing =
            (matchesActive && mwmRegionIndexLooksActive) ||
                longTripState == LongTripCoordinator.State.Indexing ||
                (
                    PlaceIndexBackground.isRunning() &&
                        PackRegionAvailability.regionIdsMatchForCatalog(
                            PlaceIndexBackground.activeRegionId(),
                            regionId,
                        )
                    )
        val placeOk =
            installed != null &&
                (
                    installed.placeIndex == InstalledMaps.PlaceIndexState.INTACT ||
                        installed.placeIndex == InstalledMaps.PlaceIndexState.LEGACY_INTACT
                    )
        val skeletonOk =
            installed != null &&
                (
                    carSkeletonReady(installed.packDir, installed.stem) ||
                        skeletonArtifactsPresent(installed.packDir, installed.stem)
                    )
        // This needs pending skeleton jobs plus evidence for this region: the native progress stem
        // matches, the plan is building routes, or the place index is done but the skeleton is
        // not. For the stem match, "nordland_north-latest" becomes "nordland-north" before catalog
        // matching.
        val skeletonInProgress =
            !skeletonOk &&
                IdlePackJobs.skeletonPending() &&
                (
                    (
                        skelProg != null &&
                            skelProg.stem.isNotBlank() &&
                            (
                                skelProg.stem == installed?.stem ||
                                    PackRegionAvailability.regionIdsMatchForCatalog(
                                        PackRegionAvailability.normalize(
                                            skelProg.stem.removeSuffix("-latest").replace('_', '-'),
                                        ),
                                        regionId,
                                    )
                                )
                        ) ||
                        longTripState == LongTripCoordinator.State.BuildingRoutes ||
                        (placeOk && !skeletonOk)
                )

        val (phase, pct, detail) =
            when {
                // The plan saying Indexed wins outright, even with no local install record.
                longTripState == LongTripCoordinator.State.Indexed ->
                    Triple(
                        Phase.Ready,
                        100,
                        resources.getString(R.string.region_readiness_ready, display),
                    )
                // A plan-installed region with no local record counts as ready when the client
                // bootstrap is enabled.
                longTripState == LongTripCoordinator.State.Installed &&
                    installed == null &&
                    MwmClientBootstrap.isEnabled() ->
                    Triple(
                        Phase.Ready,
                        100,
                        resources.getString(R.string.region_readiness_ready, display),
                    )
                skeletonOk && placeOk ->
                    Triple(
                        Phase.Ready,
                        100,
                        resources.getString(R.string.region_readiness_ready, display),
                    )
                // A finished place index without a skeleton shows as building routes even when no
                // skeleton job is reported.
                skeletonInProgress || (placeOk && !skeletonOk) ||
                    (!skeletonOk && longTripState == LongTripCoordinator.State.BuildingRoutes) -> {
                    // A percentage is shown only while the native job is running and above 0;
                    // otherwise the message has no number.
                    val p = skelProg?.takeIf { it.running && it.pct.toInt() > 0 }?.pct?.toInt()
                    Triple(
                        Phase.BuildingRoutes,
                        p,
                        if (p != null) {
                            resources.getString(R.string.region_readiness_building_routes_pct, display, p)
                        } else {
                            resources.getString(R.string.region_readiness_building_routes, display)
                        },
                    )
                }
                indexing || longTripState == LongTripCoordinator.State.Indexing -> {
                    // Reads the index status line first and the region download line second.
                    val p = parsePct(mwmRegionIndex) ?: parsePct(mwmRegionLine)
                    Triple(
                        Phase.Indexing,
                        p,
                        if (p != null) {
                            resources.getString(R.string.region_readiness_indexing_pct, display, p)
                        } else {
                            resources.getString(R.string.region_readiness_indexing, display)
                        },
                    )
                }
                // Queued regions are shown as downloading.
                downloading || longTripState == LongTripCoordinator.State.Downloading ||
                    longTripState == LongTripCoordinator.State.Queued -> {
                    val p = parsePct(mwmRegionLine)
                    Triple(
                        Phase.Downloading,
                        p,
                        if (p != null) {
                            resources.getString(R.string.region_readiness_downloading_pct, display, p)
                        } else {
                            resources.getString(R.string.region_readiness_downloading, display)
                        },
                    )
                }
                // Installed data whose place index is not intact is shown as indexing, without a
                // percentage.
                installed != null && !placeOk ->
                    Triple(
                        Phase.Indexing,
                        null,
                        resources.getString(R.string.region_readiness_indexing, display),
                    )
                else ->
                    Triple(
                        Phase.Missing,
                        null,
                        resources.getString(R.string.region_readiness_missing, display),
                    )
            }
        return RegionLine(
            regionId = regionId,
            displayName = display,
            phase = phase,
            pct = pct,
            detail = detail,
        )
    }

    /**
     * Returns null for blank input; any parsed number is clamped to 0..100 before being shown.
     */
    private fun parsePct(line: String): Int? {
        if (line.isBlank()) return null
        return Regex("").find(line)?.groupValues?.get(1)?.toIntOrNull()?.coerceIn(0, 100)
    }

    /**
     * Case-insensitive phrase check on status text, used to tell place preparation apart from
     * downloading.
     */
    private fun looksLikePlacePrepare(line: String): Boolean {
        if (line.isBlank()) return false
        val t = line.lowercase()
        return t.contains("place index") || t.contains("preparing search") || t.startsWith("region ready")
    }

    /**
     * Missing and Ready are the only phases that do not make routing blocked.
     */
    enum class Phase {
        Missing,
        Downloading,
        Indexing,
        BuildingRoutes,
        Ready,
    }

    /**
     * pct is null when no progress number is known. When set, it is between 0 and 100.
     */
    data class RegionLine(
        val regionId: String,
        val displayName: String,
        val phase: Phase,
        val pct: Int?,
        val detail: String,
    )

    /**
     * blocksRouting is true only when at least one region is mid-preparation and not every region
     * is ready.
     */
    data class Snapshot(
        val lines: List<RegionLine>,
        val panelText: String,
        val allReady: Boolean,
        val blocksRouting: Boolean,
    )
}
