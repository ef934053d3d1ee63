package no.welmevex.app

import android.content.Context
import android.content.SharedPreferences
import kotlin.math.roundToInt
import uniffi.navi.ClusterEndpointsFfi
import uniffi.navi.ClusterSinkKindFfi

/**
 * The map HUD's and the plugins' saved settings, in one SharedPreferences file. Each setting has
 * a load (giving its default when nothing is saved) and a save; the HUD defaults match
 * [DriveHudState]'s and the cluster defaults match [ClusterPluginUiState]'s. The DATEX service
 * defaults to this machine; the drive settings point it elsewhere.
 */
object MapHudPrefs {
    const val PREFS = "navi_map_hud"
    const val DEFAULT_DATEX_HOST = "127.0.0.1"
    const val DEFAULT_DATEX_PORT = 8088

    /** Camera tilt is kept between top-down and this many degrees, in steps of [TILT_STEP_DEG]. */
    const val MAX_TILT_DEG = 60.0
    const val TILT_STEP_DEG = 5.0

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun saveBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    /** Snaps a tilt to the nearest step within 0..[MAX_TILT_DEG]; a non-finite tilt gives 0. */
    fun snapTilt(deg: Double): Double {
        if (!deg.isFinite()) return 0.0
        return (deg.coerceIn(0.0, MAX_TILT_DEG) / TILT_STEP_DEG).roundToInt() * TILT_STEP_DEG
    }

    /** The HUD as saved: the map settings and break display the screen starts with. */
    fun loadDriveHud(context: Context): DriveHudState =
        DriveHudState(
            breakRemindersEnabled = loadBreakRemindersEnabled(context),
            breakAsDistance = loadBreakAsDistance(context),
            unitSystem = loadUnitSystem(context),
            rotationMode = loadRotationMode(context),
            snapRotationBackToMode = loadSnapRotationBack(context),
            autoZoomWhileMoving = loadAutoZoomWhileMoving(context),
            optIn3d = loadOptIn3d(context),
            contoursEnabled = loadContoursEnabled(context),
            cameraTiltDeg = loadCameraTiltDeg(context),
        )

    fun loadBreakAsDistance(context: Context): Boolean = prefs(context).getBoolean("break_as_distance", false)

    fun saveBreakAsDistance(context: Context, value: Boolean) = saveBoolean(context, "break_as_distance", value)

    fun loadBreakRemindersEnabled(context: Context): Boolean = prefs(context).getBoolean("break_reminders", true)

    fun saveBreakRemindersEnabled(context: Context, value: Boolean) = saveBoolean(context, "break_reminders", value)

    /** The saved tilt, snapped again so a value stored by an older step size stays valid. */
    fun loadCameraTiltDeg(context: Context): Double =
        snapTilt(prefs(context).getFloat("camera_tilt_deg", 0f).toDouble())

    fun saveCameraTiltDeg(context: Context, deg: Double) =
        prefs(context).edit().putFloat("camera_tilt_deg", snapTilt(deg).toFloat()).apply()

    fun loadContoursEnabled(context: Context): Boolean = prefs(context).getBoolean("contours", false)

    fun saveContoursEnabled(context: Context, value: Boolean) = saveBoolean(context, "contours", value)

    fun loadOptIn3d(context: Context): Boolean = prefs(context).getBoolean("opt_in_3d", false)

    fun saveOptIn3d(context: Context, value: Boolean) = saveBoolean(context, "opt_in_3d", value)

    fun loadSnapRotationBack(context: Context): Boolean = prefs(context).getBoolean("snap_rotation_back", true)

    fun saveSnapRotationBack(context: Context, value: Boolean) = saveBoolean(context, "snap_rotation_back", value)

    /** An unknown saved name (from another version) falls back to following the system. */
    fun loadMapTheme(context: Context): DrapeDayNight =
        prefs(context).getString("map_theme", null)
            ?.let { name -> runCatching { DrapeDayNight.valueOf(name) }.getOrNull() }
            ?: DrapeDayNight.SYSTEM

    fun saveMapTheme(context: Context, theme: DrapeDayNight) =
        prefs(context).edit().putString("map_theme", theme.name).apply()

    /** An unknown saved name falls back to north up. */
    fun loadRotationMode(context: Context): MapRotationMode =
        prefs(context).getString("rotation_mode", null)
            ?.let { name -> runCatching { MapRotationMode.valueOf(name) }.getOrNull() }
            ?: MapRotationMode.NorthUp

    fun saveRotationMode(context: Context, mode: MapRotationMode) =
        prefs(context).edit().putString("rotation_mode", mode.name).apply()

    /** An unknown saved name falls back to metric. */
    fun loadUnitSystem(context: Context): UnitSystem =
        prefs(context).getString("unit_system", null)
            ?.let { name -> runCatching { UnitSystem.valueOf(name) }.getOrNull() }
            ?: UnitSystem.METRIC

    fun saveUnitSystem(context: Context, system: UnitSystem) =
        prefs(context).edit().putString("unit_system", system.name).apply()

    fun loadAutoZoomWhileMoving(context: Context): Boolean = prefs(context).getBoolean("auto_zoom_moving", false)

    fun saveAutoZoomWhileMoving(context: Context, value: Boolean) = saveBoolean(context, "auto_zoom_moving", value)

    fun loadWeatherOverlay(context: Context): Boolean = prefs(context).getBoolean("weather_overlay", false)

    fun saveWeatherOverlay(context: Context, value: Boolean) = saveBoolean(context, "weather_overlay", value)

    fun loadWeatherMapSymbols(context: Context): Boolean = prefs(context).getBoolean("weather_map_symbols", false)

    fun saveWeatherMapSymbols(context: Context, value: Boolean) = saveBoolean(context, "weather_map_symbols", value)

    /** Speed-camera warnings are shown only after the user opted in. */
    fun loadSpeedCameraOptIn(context: Context): Boolean = prefs(context).getBoolean("speed_camera_opt_in", false)

    fun saveSpeedCameraOptIn(context: Context, value: Boolean) = saveBoolean(context, "speed_camera_opt_in", value)

    /** Camping suggestions are on unless the user turned them off. */
    fun loadCampingPluginEnabled(context: Context): Boolean = prefs(context).getBoolean("camping_plugin", true)

    fun saveCampingPluginEnabled(context: Context, value: Boolean) = saveBoolean(context, "camping_plugin", value)

    /** The CAT radio plugin needs a radio, so it starts off. */
    fun loadCatPluginEnabled(context: Context): Boolean = prefs(context).getBoolean("cat_plugin", false)

    fun saveCatPluginEnabled(context: Context, value: Boolean) = saveBoolean(context, "cat_plugin", value)

    /** Whether the one-time import of the repeater drop folder has run. */
    fun loadCatDropImported(context: Context): Boolean = prefs(context).getBoolean("cat_drop_imported", false)

    fun saveCatDropImported(context: Context, value: Boolean) = saveBoolean(context, "cat_drop_imported", value)

    /** The instrument-cluster plugin needs a cluster, so it starts off. */
    fun loadClusterPluginEnabled(context: Context): Boolean = prefs(context).getBoolean("cluster_plugin", false)

    fun saveClusterPluginEnabled(context: Context, value: Boolean) = saveBoolean(context, "cluster_plugin", value)

    /** An unknown saved name (from another version) falls back to the log sink. */
    fun loadClusterSinkKind(context: Context): ClusterSinkKindFfi =
        prefs(context).getString("cluster_sink_kind", null)
            ?.let { name -> runCatching { ClusterSinkKindFfi.valueOf(name) }.getOrNull() }
            ?: ClusterSinkKindFfi.LOG

    fun saveClusterSinkKind(context: Context, kind: ClusterSinkKindFfi) =
        prefs(context).edit().putString("cluster_sink_kind", kind.name).apply()

    /** Ports are stored as Int bit patterns, so a UInt port reads back unchanged. */
    fun loadClusterEndpoints(context: Context): ClusterEndpointsFfi {
        val p = prefs(context)
        return ClusterEndpointsFfi(
            jsonUdpHost = p.getString("cluster_json_udp_host", null) ?: "127.0.0.1",
            jsonUdpPort = p.getInt("cluster_json_udp_port", 8765).toUInt(),
            kuksaHost = p.getString("cluster_kuksa_host", null) ?: "127.0.0.1",
            kuksaPort = p.getInt("cluster_kuksa_port", 55556).toUInt(),
        )
    }

    fun saveClusterEndpoints(context: Context, endpoints: ClusterEndpointsFfi) =
        prefs(context).edit()
            .putString("cluster_json_udp_host", endpoints.jsonUdpHost)
            .putInt("cluster_json_udp_port", endpoints.jsonUdpPort.toInt())
            .putString("cluster_kuksa_host", endpoints.kuksaHost)
            .putInt("cluster_kuksa_port", endpoints.kuksaPort.toInt())
            .apply()

    /** DATEX roadworks are used by the planner unless the user turned them off. */
    fun loadDatexPluginEnabled(context: Context): Boolean = prefs(context).getBoolean("datex_plugin", true)

    fun saveDatexPluginEnabled(context: Context, value: Boolean) = saveBoolean(context, "datex_plugin", value)

    /** A blank saved host counts as unset. */
    fun loadDatexHost(context: Context): String =
        prefs(context).getString("datex_host", null)?.trim()?.takeIf { it.isNotEmpty() } ?: DEFAULT_DATEX_HOST

    fun saveDatexHost(context: Context, host: String) =
        prefs(context).edit().putString("datex_host", host.trim()).apply()

    /** A saved port outside 1..65535 counts as unset. */
    fun loadDatexPort(context: Context): Int =
        prefs(context).getInt("datex_port", DEFAULT_DATEX_PORT).takeIf { it in 1..65535 } ?: DEFAULT_DATEX_PORT

    fun saveDatexPort(context: Context, port: Int) = prefs(context).edit().putInt("datex_port", port).apply()

    fun loadLocationDiagnostics(context: Context): Boolean = prefs(context).getBoolean("location_diagnostics", false)

    fun saveLocationDiagnostics(context: Context, value: Boolean) = saveBoolean(context, "location_diagnostics", value)

    /** The weekly map update reminder as last saved to the native side, for the tools panel's switch. */
    fun loadOsmWeeklyReminder(context: Context): Boolean = prefs(context).getBoolean("osm_weekly_reminder", false)

    fun saveOsmWeeklyReminder(context: Context, value: Boolean) = saveBoolean(context, "osm_weekly_reminder", value)

    /** The planet PMTiles URL the tools panel saves; blank means the latest Protomaps build. */
    fun loadPlanetPmtilesUrl(context: Context): String = prefs(context).getString("planet_pmtiles_url", "").orEmpty()

    fun savePlanetPmtilesUrl(context: Context, url: String) = prefs(context).edit().putString("planet_pmtiles_url", url).apply()

    /** Region keys of the PMTiles extracts that finished downloading, for the offline basemap. */
    fun loadDownloadedPmtilesRegions(context: Context): Set<String> =
        prefs(context).getStringSet("pmtiles_regions", null)?.toSet() ?: emptySet()

    /** Adds [regionKey] to the downloaded regions; a blank key is ignored. */
    fun rememberDownloadedPmtilesRegion(context: Context, regionKey: String) {
        val key = regionKey.trim()
        if (key.isEmpty()) return
        prefs(context).edit().putStringSet("pmtiles_regions", loadDownloadedPmtilesRegions(context) + key).apply()
    }
}
