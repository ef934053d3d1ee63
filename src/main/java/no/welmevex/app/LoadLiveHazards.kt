/*
 * Assembles four hazard JSON payloads for a PBF region: road signs, speed cameras, school POIs
 * ("children") and speed bumps. It prefers per-PBF cache files and extracts only the missing
 * payloads from the PBF through native calls. Newly extracted payloads are written back to the
 * cache. The function then publishes them to the Compose states and records counts on
 * NaviMapTestHooks. Finally it ingests all four through liveHazardsIngestFromJson. Camera data is
 * used only while speedCameraOptIn is true; otherwise "[]" stands in.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState
import java.io.File
import org.json.JSONArray
import uniffi.navi.liveHazardsIngestFromJson
import uniffi.navi.loadRoadSignsJson
import uniffi.navi.loadSchoolPoisJson
import uniffi.navi.loadSpeedBumpsJson
import uniffi.navi.loadSpeedCamerasJson

/** Loads live hazard JSON from the on-disk cache or the PBF, refreshes the cache and ingests it. */
fun loadLiveHazards(
    dataDir: File,
    pbf: File,
    speedCameraOptIn: MutableState<Boolean>,
    roadSignsJson: MutableState<String>,
    schoolPoisJson: MutableState<String>,
    speedCamerasJson: MutableState<String>,
) {
    // Checks the data-dir cache first, then the fixtures dir.
    fun readCache(name: String): String? {
        val candidates = listOf(
            File(dataDir, "live_hazards_cache/${pbf.nameWithoutExtension}/$name"),
            File("/data/local/tmp/navi_fixtures/live_hazards_cache/${pbf.nameWithoutExtension}/$name"),
        )
        // A file of two bytes or less, such as "[]", counts as missing, so an empty payload is
        // extracted again on every call.
        val f = candidates.firstOrNull { it.isFile && it.length() > 2L } ?: return null
        return f.readText()
    }
    var signs = readCache("signs.json")
    var cameras = readCache("cameras.json")
    var children = readCache("children.json")
    var bumps = readCache("bumps.json")
    // A missing camera cache forces extraction only when the user has opted in.
    val needFull = signs == null || children == null || bumps == null ||
        (speedCameraOptIn.value && cameras == null)
    if (needFull) {
        val staticSigns = signs == null
        if (staticSigns) {
            // A failed sign extraction records -2 and returns before any state is touched, while
            // the other extractions fall back to "[]".
            signs = runCatching { loadRoadSignsJson(pbf.absolutePath) }.getOrElse {
                NaviMapTestHooks.setLastRoadSignsIndexed(-2)
                return
            }
        }
        if (children == null) {
            children = runCatching { loadSchoolPoisJson(pbf.absolutePath) }.getOrDefault("[]")
        }
        if (bumps == null) {
            bumps = runCatching { loadSpeedBumpsJson(pbf.absolutePath) }.getOrDefault("[]")
        }
        if (!speedCameraOptIn.value) {
            if (cameras == null) cameras = "[]"
        } else if (cameras == null) {
            cameras = runCatching { loadSpeedCamerasJson(pbf.absolutePath) }.getOrDefault("[]")
        }
        // Every branch above assigns any payload that was still null, so these assertions hold.
        val stack = children!!
        val signsJson = signs!!
        val camJson = cameras!!
        val bumpsJson = bumps!!
        // Cache write failures are swallowed. Payloads containing the text "error" are not cached,
        // so they are extracted again next time.
        runCatching {
            val d = File(dataDir, "live_hazards_cache/${pbf.nameWithoutExtension}")
            d.mkdirs()
            if (!signsJson.contains("\"error\"")) File(d, "signs.json").writeText(signsJson)
            if (!stack.contains("\"error\"")) File(d, "children.json").writeText(stack)
            if (!bumpsJson.contains("\"error\"")) File(d, "bumps.json").writeText(bumpsJson)
            if (speedCameraOptIn.value && !camJson.contains("\"error\"")) {
                File(d, "cameras.json").writeText(camJson)
            }
        }
    } else if (!speedCameraOptIn.value && cameras == null) {
        cameras = "[]"
    }

    val signsJson = signs!!
    val stackJson = children!!
    val camJsonFinal = cameras!!
    val bumpsJsonFinal = bumps!!
    roadSignsJson.value = signsJson
    // A signs payload with "error" gives -3, and one that fails to parse as a JSON array gives 0.
    // For example, "[{…},{…}]" gives 2.
    val signsN = if (signsJson.contains("\"error\"")) -3 else {
        runCatching { JSONArray(signsJson).length() }.getOrDefault(0)
    }
    NaviMapTestHooks.setLastRoadSignsIndexed(signsN)
    val stackN = if (stackJson.contains("\"error\"")) -2 else {
        runCatching { JSONArray(stackJson).length() }.getOrDefault(0)
    }
    NaviMapTestHooks.setLastSchoolPoisIndexed(stackN)
    schoolPoisJson.value = stackJson
    // When opted out, the camera state keeps its previous value.
    if (speedCameraOptIn.value) {
        speedCamerasJson.value = camJsonFinal
    }
    // If ingestion throws, the summary is null and the hook values from the previous run stay
    // unchanged.
    val tripSummary = runCatching {
        liveHazardsIngestFromJson(
            pbf.absolutePath,
            signsJson,
            if (speedCameraOptIn.value) camJsonFinal else "[]",
            stackJson,
            bumpsJsonFinal,
        )
    }.getOrNull()
    if (tripSummary != null) {
        NaviMapTestHooks.setLastLiveHazardSigns(tripSummary.signs)
        NaviMapTestHooks.setLastLiveHazardChildren(tripSummary.children)
        NaviMapTestHooks.setLastLiveHazardCameras(tripSummary.cameras)
        NaviMapTestHooks.setLastLiveHazardBumps(tripSummary.bumps)
        NaviMapTestHooks.setLastLiveHazardCompactUtf8(tripSummary.compactJsonUtf8)
        NaviMapTestHooks.setLastLiveHazardConeM(tripSummary.coneM)
    }
}
