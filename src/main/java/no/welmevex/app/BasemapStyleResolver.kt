package no.welmevex.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.FfiPmtilesJob
import uniffi.navi.defaultPackServerBaseUrl

/**
 * Chooses the basemap for the camera: the offline Protomaps style over the finished PMTiles
 * archives (and the restored ones of the regions MapHudPrefs remembers) that cover it, otherwise
 * the online style from the app's server. The offline style is written to
 * map-styles/protomaps-light/style.json; which archives it mounts is its mounted key.
 * Test hooks can force the online map or one archive, and the FU-49 diagnostic flags narrow what
 * is mounted.
 */
object BasemapStyleResolver {
    private const val TAG = "BasemapStyleResolver"

    /** The job region key of the world overview archive. */
    private const val OVERVIEW_KEY = "world"

    enum class StyleKind { OfflineProtomaps, Online }

    /**
     * A resolved basemap: the style to set, its kind, the archives it mounts (null online), a note
     * for the user, and the finished job that covers the camera, if any.
     */
    data class ResolvedStyle(
        val styleUri: String,
        val kind: StyleKind,
        val mountedKey: String?,
        val note: String?,
        val coveringJob: FfiPmtilesJob?,
    )

    /** Resolves the basemap for a camera at (lat, lon). */
    fun resolve(context: Context, dataDir: File, lat: Double, lon: Double): ResolvedStyle {
        val finished = PmtilesArchiveGate.finishedJobs(dataDir)
        // The remembered regions' archives that no job names (staged maps a restore put in place).
        val restored = MapHudPrefs.loadDownloadedPmtilesRegions(context).map { File(dataDir, "pmtiles/$it.pmtiles") }
            .filter { f -> f.isFile && finished.none { it.localPath == f.absolutePath } }
            .map { f ->
                FfiPmtilesJob(f.name, f.nameWithoutExtension, "", f.absolutePath, f.length().toULong(), null, "completed", false, null, null, null, null)
            }
        val jobs = (finished + restored).filter { !PmtilesArchiveGate.isElevation(it) }
        val forcedSource = NaviMapTestHooks.getForceBasemapSource()
        val onlineAllowed = Fu49MapDiag.getEnableOnline() && !Fu49MapDiag.getForceOffline()
        if (NaviMapTestHooks.getForceOnlineBasemap() && onlineAllowed) return online(context, null)
        val regional = jobs.filter { it.regionKey != OVERVIEW_KEY }
        val covering =
            if (forcedSource != null) {
                jobs.firstOrNull { it.localPath == forcedSource || it.regionKey == forcedSource }
            } else {
                regional.firstOrNull { PmtilesArchiveGate.covers(it, lat, lon) }
            }
        if (covering == null) {
            if (onlineAllowed) return online(context, null)
            return offline(context, emptyList(), null, "No offline basemap covers this area")
        }
        val mounted = mutableListOf(covering)
        if (!Fu49MapDiag.getSimpleMount()) {
            if (Fu49MapDiag.getEnableSecondRegional()) {
                regional.firstOrNull { it != covering }?.let { mounted += it }
            }
            if (Fu49MapDiag.getEnableOverview()) {
                jobs.firstOrNull { it.regionKey == OVERVIEW_KEY }?.let { mounted += it }
            }
        }
        return offline(context, mounted, covering, null)
    }

    private fun online(context: Context, note: String?): ResolvedStyle {
        val base = runCatching { defaultPackServerBaseUrl() }.getOrDefault("")
        val uri = base.trimEnd('/') + "/styles/protomaps-light.json"
        val shownNote = note ?: if (hasNetwork(context)) null else "No network; the online map may not load"
        return ResolvedStyle(uri, StyleKind.Online, null, shownNote, null)
    }

    private fun offline(
        context: Context,
        archives: List<FfiPmtilesJob>,
        covering: FfiPmtilesJob?,
        note: String?,
    ): ResolvedStyle {
        val dir = File(context.filesDir, "map-styles/protomaps-light")
        val file = File(dir, "style.json")
        runCatching {
            dir.mkdirs()
            file.writeText(offlineStyleJson(archives).toString())
        }.onFailure { Log.e(TAG, "offline style not written: ${it.message}") }
        val key = archives.joinToString("+") { it.regionKey }.ifEmpty { "none" }
        return ResolvedStyle("file://${file.absolutePath}", StyleKind.OfflineProtomaps, key, note, covering)
    }

    /** A plain Protomaps-schema style: each archive gets earth, water, roads and labels. */
    private fun offlineStyleJson(archives: List<FfiPmtilesJob>): JSONObject {
        val sources = JSONObject()
        val layers = JSONArray()
        layers.put(JSONObject().put("id", "background").put("type", "background")
            .put("paint", JSONObject().put("background-color", "#f2efe9")))
        // The overview is mounted last but drawn first, under the regional detail.
        archives.reversed().forEachIndexed { i, job ->
            val src = "protomaps-$i"
            sources.put(src, JSONObject().put("type", "vector").put("url", "pmtiles://file://${job.localPath}"))
            layers.put(layer("$src-earth", "fill", src, "earth", JSONObject().put("fill-color", "#e3ead8")))
            layers.put(layer("$src-water", "fill", src, "water", JSONObject().put("fill-color", "#a4c8e1")))
            layers.put(layer("$src-roads", "line", src, "roads", JSONObject().put("line-color", "#ffffff")))
            layers.put(
                layer("$src-roads-labels", "symbol", src, "roads", JSONObject())
                    .put("layout", JSONObject().put("text-field", JSONArray().put("get").put("name"))),
            )
            layers.put(
                layer("$src-places", "symbol", src, "places", JSONObject())
                    .put("layout", JSONObject().put("text-field", JSONArray().put("get").put("name"))),
            )
        }
        return JSONObject().put("version", 8).put("name", "protomaps-light")
            .put("sources", sources).put("layers", layers)
    }

    private fun layer(id: String, type: String, source: String, sourceLayer: String, paint: JSONObject) =
        JSONObject().put("id", id).put("type", type).put("source", source)
            .put("source-layer", sourceLayer).put("paint", paint)

    /** True when the active network reaches the internet and has passed validation. */
    fun hasNetwork(context: Context): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        // VALIDATED is required as well, so a connected network that has not passed validation
        // counts as offline.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /** setStyle is skipped when the same style with the same archives is already mounted. */
    fun shouldSkipSetStyle(
        currentKey: String?,
        currentUri: String?,
        newKey: String?,
        newUri: String,
    ): Boolean = currentUri != null && currentUri == newUri && currentKey == newKey
}
