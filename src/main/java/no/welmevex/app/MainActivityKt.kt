package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import uniffi.navi.setOsmWeeklyReminder

/**
 * The main screen's own handlers that its lambda classes (MainActivity*Lambda*) call by this name,
 * as `MainActivityKt.x(...)`. Each member is @JvmStatic; the jobs each group serves are named
 * above it.
 */
object MainActivityKt {
    // ---- Tools panel (U13 region path, U17 weekly reminder, U19 diagnostics, Save and Close) ----

    /** The Geofabrik path field's edits (ExternalSyntheticLambda1). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun `$r8$lambda$9MeF8qTywuiiHOaLskH9Og1hufQ`(path: MutableState<*>, value: String?): Any? {
        (path as MutableState<String>).value = value.orEmpty()
        return Unit
    }

    /** Close hides the tools panel (ExternalSyntheticLambda10). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun `$r8$lambda$1UOBZ8bklCPGyeuzR1XvXVMKd4g`(showTools: MutableState<*>): Any? {
        (showTools as MutableState<Boolean>).value = false
        return Unit
    }

    /**
     * Save keeps the planet PMTiles URL (blank: the latest Protomaps build) and says so in the
     * status line (ExternalSyntheticLambda12).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun `$r8$lambda$zNf5SlZr_OcEiPO6mw6jgfhpK74`(context: Context, planetUrl: MutableState<*>, status: MutableState<*>): Any? {
        MapHudPrefs.savePlanetPmtilesUrl(context, (planetUrl.value as String).trim())
        (status as MutableState<String>).value = context.getString(R.string.status_tools_settings_saved)
        return Unit
    }

    /** The location diagnostics overlay switch shows or hides the overlay on the map (ExternalSyntheticLambda110). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun `$r8$lambda$_cTDC57fFt_XM__bfUpwOl29u_Y`(showOverlay: MutableState<*>, on: Boolean?): Any? {
        (showOverlay as MutableState<Boolean>).value = on == true
        return Unit
    }

    /**
     * The diagnostic logging switch starts or stops the location JSONL log; the choice is kept
     * for the next start (ExternalSyntheticLambda122).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun `$r8$lambda$__oLlS03joV3fHxA_Xtj6X5UUmE`(context: Context, logging: MutableState<*>, on: Boolean?): Any? {
        LocationDiagnostics.setEnabled(context, on == true)
        (logging as MutableState<Boolean>).value = LocationDiagnostics.isEnabled()
        return Unit
    }

    /**
     * The weekly map update reminder switch, kept by the native side under the data directory;
     * a refused change leaves the switch as it was and says so (ExternalSyntheticLambda133).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun `$r8$lambda$44sWDUBUsrHZjLKIjNTQJzxqVFk`(context: Context, reminder: MutableState<*>, status: MutableState<*>, on: Boolean?): Any? {
        val dataDir = NaviAppData.resolve(context).absolutePath
        val saved = runCatching { setOsmWeeklyReminder(dataDir, on == true) }.getOrDefault(false)
        if (saved) {
            (reminder as MutableState<Boolean>).value = on == true
        } else {
            (status as MutableState<String>).value = "Could not save the update reminder."
        }
        return Unit
    }
}
