package no.welmevex.app

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import uniffi.navi.campingPluginConfigure
import uniffi.navi.campingPluginInstallGuest
import uniffi.navi.campingPluginSetEnabled
import uniffi.navi.campingPluginSetPackDirs
import uniffi.navi.campingPluginSetResidencyCountry

/**
 * Once-per-process camping plugin wiring: storage paths, time zone, the bundled guest, the saved
 * on/off, where the installed map data lies (region packs and MWM maps) and the country of
 * residence (the device's).
 */
object CampingBootstrap {
    private const val PLUGIN_NAME = "camping"

    /** Version of the bundled guest; the install marker holds it. */
    private const val GUEST_VERSION = "39"

    private val configured = AtomicBoolean(false)

    fun ensureInitialized(context: Context) {
        // Only the first caller configures; a failed install is retried on the next start.
        if (!configured.compareAndSet(false, true)) return
        val dir = context.filesDir
        campingPluginConfigure(dir.absolutePath, dir.absolutePath, TimeZone.getDefault().id)
        installGuestFromAssets(context)
        campingPluginSetEnabled(MapHudPrefs.loadCampingPluginEnabled(context))
        val packDirs = listOf(File(NaviAppData.resolve(context), PackRegionAvailability.PACKS_DIR), LongTripPackStorage.packDownloadDir(context), MwmDataDir.mwmRoot(context))
        campingPluginSetPackDirs(JSONArray(packDirs.map { it.absolutePath }.distinct()).toString())
        campingPluginSetResidencyCountry(Locale.getDefault().country)
    }

    /** Installs the bundled guest unless this version is already installed. */
    private fun installGuestFromAssets(context: Context) {
        val marker = File(context.filesDir, "plugins/$PLUGIN_NAME/.installed")
        val wasm = File(context.filesDir, "plugins/$PLUGIN_NAME/plugin.wasm")
        if (marker.isFile && wasm.isFile && marker.readText() == GUEST_VERSION) return
        val manifest = context.assets.open("plugins/$PLUGIN_NAME/plugin.json").use { it.readBytes().decodeToString() }
        val wasmBytes = context.assets.open("plugins/$PLUGIN_NAME/plugin.wasm").use { it.readBytes() }
        val status = campingPluginInstallGuest(PLUGIN_NAME, manifest, wasmBytes)
        if (status.startsWith("OK")) {
            marker.parentFile?.mkdirs()
            marker.writeText(GUEST_VERSION)
        } else {
            Log.w("NaviCamping", "guest install failed status=$status")
        }
    }
}
