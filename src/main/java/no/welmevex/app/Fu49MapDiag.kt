package no.welmevex.app

import android.os.SystemClock
import android.util.Log
import java.io.File
import org.maplibre.android.maps.Style

/**
 * Switches and logging for diagnosing the basemap (the navi_fu49_* launch extras): which sources
 * the style resolver may mount (offline only, a simple mount, the world overview, a second
 * regional extract, online tiles) and how styles are applied (bypass the apply queue, skip
 * keep-previous on a failed load, always call setStyle). Events are logged with the time since
 * the last camera move, and the live style can be written next to the generated one to compare.
 * By default nothing is restricted and styles go through the queue.
 */
object Fu49MapDiag {
    private const val TAG = "Fu49MapDiag"

    @Volatile private var forceOffline = false
    @Volatile private var simpleMount = false
    @Volatile private var enableOverview = true
    @Volatile private var enableSecondRegional = true
    @Volatile private var enableOnline = true

    /** Every style request reloads the base instead of going through the apply queue. */
    @JvmField @Volatile var bypassStyleQueue = false

    /** A failed style load does not keep the previous map. */
    @JvmField @Volatile var disableKeepPrevious = false

    /** setStyle is called even when the mounted style already matches. */
    @JvmField @Volatile var forceSetStyle = false

    /** elapsedRealtime of the last camera move, or 0 before any. */
    @Volatile private var cameraMarkMs = 0L

    fun getForceOffline(): Boolean = forceOffline

    fun setForceOffline(value: Boolean) {
        forceOffline = value
    }

    fun getSimpleMount(): Boolean = simpleMount

    fun setSimpleMount(value: Boolean) {
        simpleMount = value
    }

    fun getEnableOverview(): Boolean = enableOverview

    fun setEnableOverview(value: Boolean) {
        enableOverview = value
    }

    fun getEnableSecondRegional(): Boolean = enableSecondRegional

    fun setEnableSecondRegional(value: Boolean) {
        enableSecondRegional = value
    }

    fun getEnableOnline(): Boolean = enableOnline

    fun setEnableOnline(value: Boolean) {
        enableOnline = value
    }

    fun getBypassStyleQueue(): Boolean = bypassStyleQueue

    fun setBypassStyleQueue(value: Boolean) {
        bypassStyleQueue = value
    }

    fun getDisableKeepPrevious(): Boolean = disableKeepPrevious

    fun setDisableKeepPrevious(value: Boolean) {
        disableKeepPrevious = value
    }

    fun setForceSetStyle(value: Boolean) {
        forceSetStyle = value
    }

    /** Marks a camera move; later events report the time since it. */
    fun markCamera() {
        cameraMarkMs = SystemClock.elapsedRealtime()
    }

    fun logEvent(event: String, detail: String) {
        val mark = cameraMarkMs
        val sinceCamera = if (mark == 0L) "-" else "${SystemClock.elapsedRealtime() - mark}"
        Log.i(TAG, "event=$event since_camera_ms=$sinceCamera $detail")
    }

    /** Logs the style the resolver chose and what the apply will do with it. */
    fun dumpGeneratedStyle(styleUri: String, mountedKey: String?, skipSetStyle: Boolean, reload: Boolean) {
        logEvent(
            "style_generated",
            "uri=$styleUri mounted=${mountedKey.orEmpty()} skip_set_style=$skipSetStyle reload=$reload",
        )
    }

    /**
     * Writes the live style's JSON to live-[label].json in [dir] (the generated style's folder),
     * so the two can be compared. A failed write is only logged.
     */
    fun dumpLiveStyle(style: Style, dir: File, label: String) {
        runCatching {
            dir.mkdirs()
            val out = File(dir, "live-$label.json")
            out.writeText(style.json)
            Log.i(TAG, "live style $label: ${out.length()} bytes")
        }.onFailure { Log.w(TAG, "live style $label not written: ${it.message}") }
    }
}
