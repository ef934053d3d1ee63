/*
 * Hosts the app's single Compose screen and turns launch intents into startup work and test-hook
 * settings. onCreate holds the splash screen, starts background threads for index recovery and
 * plugin setup, then composes an empty surface first and shows the map once MapLibre is ready.
 * Each configuration change bumps an atomic revision counter and calls a listener that the
 * composition registers. That listener copies the counter into Compose state so the map screen
 * recomposes. onCreate and onNewIntent both pass their intent to applyNaviLaunchExtras, which
 * mostly sets flags on NaviMapTestHooks and Fu49MapDiag, queues debug jobs, or starts
 * searchWorker, which logs merged search results.
 */
package no.welmevex.app

import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.system.Os
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import org.maplibre.android.MapLibre
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.Charsets
import uniffi.navi.initNativeLogging
import uniffi.navi.pmtilesQueueRegion
import uniffi.navi.pmtilesRunJob
import uniffi.navi.searchPlaces
import uniffi.navi.searchPlacesBiased
import uniffi.navi.setPlaceSearchLocale
import uniffi.navi.setTestIndexPhaseSleepMs

class MainActivity : ComponentActivity() {
    /** Bumped from [onConfigurationChanged]; the map screen receives it so Compose recomposes after configuration changes. */
    private val configurationRevision = AtomicInteger(0)
    /**
     * Null until the composition's DisposableEffect installs it, and null again after disposal. A
     * configuration change outside that window only bumps the counter, and the composition reads
     * the counter when it starts.
     */
    @Volatile
    private var configurationRevisionListener: (() -> Unit)? = null

    @Suppress("DEPRECATION")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val rev = configurationRevision.incrementAndGet()
        runCatching {
            // The first locale of the new configuration wins; if it is null, the JVM default
            // locale is used. Its BCP 47 tag, such as "nb-NO", is passed to the native place
            // search.
            val loc = newConfig.locales[0]
            val tag = loc?.toLanguageTag() ?: Locale.getDefault().toLanguageTag()
            setPlaceSearchLocale(tag)
            Log.i("NaviLocale", "onConfigurationChanged locale=$tag rev=$rev")
        }
        configurationRevisionListener?.invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A local flag that nothing resets, so a launch with navi_keep_splash=true keeps the
        // splash up for as long as this activity shows it.
        val stayOnSplash =
            AtomicBoolean(intent?.getBooleanExtra("navi_keep_splash", false) ?: false)
        val splashStart = SystemClock.uptimeMillis()
        val splashMinMs = 2_000L
        val firstFrameComposed = AtomicBoolean(false)
        // The splash-screen library must be installed before super.onCreate, which is why this
        // block comes first.
        installSplashScreen().apply {
            // Checked in this order: the keep flag wins, then the first composed frame dismisses
            // the splash, and otherwise the splash stays only until 2000 ms have passed. For
            // example, at 500 ms with no frame it stays; at 2100 ms with no frame it goes.
            setKeepOnScreenCondition {
                when {
                    stayOnSplash.get() -> true
                    firstFrameComposed.get() -> false
                    else -> SystemClock.uptimeMillis() - splashStart < splashMinMs
                }
            }
        }
        super.onCreate(savedInstanceState)
        MwmClientBootstrap.ensureInitialized()
        // With the MWM client enabled, idle pack jobs start out not executing; the debug
        // place-index extra below switches them back on.
        if (MwmClientBootstrap.isEnabled()) {
            IdlePackJobs.setExecuteJobs(false)
        }
        val appCtx = applicationContext
        ComapsSessionBootstrap.openAsync(appCtx)
        // Hardware volume keys adjust media volume.
        volumeControlStream = AudioManager.STREAM_MUSIC
        // Clearing before the extras are applied means a position injected by an earlier instance
        // is dropped, while a navi_gps_lat/lon pair in this intent sets a fresh one.
        NaviMapTestHooks.clearDebugGpsInject()
        applyNaviLaunchExtras(intent)
        // Only on a fresh launch: a recreated activity keeps the same intent, and importing it
        // again would repeat the GPX import.
        if (savedInstanceState == null && MwmClientBootstrap.isEnabled()) {
            GpxImport.importFromIntent(this, intent)
        }
        // Failure is ignored so that startup continues without native logging.
        runCatching { initNativeLogging() }
        // Same locale handover as in onConfigurationChanged, taken from the configuration current
        // at creation.
        runCatching {
            val loc = resources.configuration.locales[0]
            val tag = loc?.toLanguageTag() ?: Locale.getDefault().toLanguageTag()
            setPlaceSearchLocale(tag)
            Log.i("NaviLocale", "place_search_locale=$tag")
        }
        // WAL cleanup at launch.
        Thread({
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            val dataDir = NaviAppData.resolve(this)
            // Recovery and the rebuild notice sit in separate runCatching blocks, so the notice
            // drain still runs when recovery throws.
            runCatching { PlaceIndexIntact.recoverBeforeOpen(dataDir) }
                .onFailure { Log.w("PlaceIndexIntact", "startup wal recover: ${it.message}") }
            runCatching { PlaceIndexRebuildNotice.drainAfterWalEvent(this, dataDir) }
        }, "PlaceIndexWalRecover").start()
        // Warm country polygons in the background.
        CountryPolysWarm.startBackground()
        // Plugin bootstrap runs off the main thread.
        Thread({
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            runCatching { CampingBootstrap.ensureInitialized(this) }
            runCatching { CatBootstrap.ensureInitialized(this) }
        }, "PluginBootstrap").start()
        ImuPluginRuntime.attach(this, this)
        ClusterPluginRuntime.attach(this, this)
        // The world overview download is only needed when the MWM map path is not in use.
        if (!ComapsDrape.isMwmMapPath()) {
            WorldOverviewDownload.ensure(this)
        }

        setContent {
            // Starts false, so the first frame is an empty surface. Composing that frame releases
            // the splash, and the map appears only after the LaunchedEffect below.
            val showMap = remember { mutableStateOf(false) }
            // Seeded from the counter so that a change made before composition is not lost.
            val uiRevisionState = remember { mutableIntStateOf(configurationRevision.get()) }
            // Keyed on Unit, so the listener is registered once per composition and removed on
            // dispose; without that, the activity would keep writing into state from a disposed
            // composition.
            DisposableEffect(Unit) {
                configurationRevisionListener = {
                    uiRevisionState.intValue = configurationRevision.get()
                }
                onDispose { configurationRevisionListener = null }
            }
            // Read here so this scope recomposes on every configuration revision.
            uiRevisionState.intValue
            val config = LocalConfiguration.current
            // Maps the platform's RTL/LTR constant onto Compose's LayoutDirection, which is then
            // provided explicitly below.
            val layoutDirection =
                if (config.layoutDirection == android.util.LayoutDirection.RTL) {
                    LayoutDirection.Rtl
                } else {
                    LayoutDirection.Ltr
                }

            MaterialTheme(typography = naviTypography()) {
                // Every text under the theme turns off faux bold/italic synthesis, uses the app
                // font family and has zero letter spacing.
                CompositionLocalProvider(
                    LocalLayoutDirection provides layoutDirection,
                    LocalTextStyle provides
                        LocalTextStyle.current.copy(
                            fontSynthesis = FontSynthesis.None,
                            fontFamily = naviFontFamily,
                            letterSpacing = 0.sp,
                        ),
                ) {
                Surface(modifier = Modifier.fillMaxSize()) {
                    if (showMap.value) {
                        // Passing the revision as a parameter gives NaviMapScreen a changed input
                        // after each configuration change.
                        NaviMapScreen(uiRevision = uiRevisionState.intValue)
                    }
                }
                }
            }
            // Runs after every successful composition; only the first call matters for the splash
            // condition, and later calls leave the flag true.
            SideEffect { firstFrameComposed.set(true) }
            // Runs once. MapLibre must be initialised before a map view is created, so getInstance
            // is called before showMap flips to true.
            LaunchedEffect(Unit) {
                // MapLibre is only needed off the Comaps MWM map path.
                if (!ComapsDrape.isMwmMapPath()) {
                    MapLibre.getInstance(this@MainActivity)
                }
                showMap.value = true
            }
        }
    }

    override fun onDestroy() {
        // Keeps an injected debug position from outliving the activity.
        NaviMapTestHooks.clearDebugGpsInject()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later reads of the activity's intent return the new one rather than the launch intent.
        setIntent(intent)
        applyNaviLaunchExtras(intent)
        // Unlike onCreate there is no saved-state guard here, so every delivered intent is offered
        // to the GPX import.
        if (MwmClientBootstrap.isEnabled()) {
            GpxImport.importFromIntent(this, intent)
        }
        // A USB cluster plugged in while the app runs (at start, ClusterPluginRuntime.attach opens it).
        ClusterUsbExporter.onActivityIntent(this, intent)
    }

    /**
     * Returns at once on a null intent. Some extras are applied only in debug builds or with
     * replay hooks enabled; the basemap, Fu49, chrome, camera, DATEX, phase-sleep and
     * navi_search_q extras are applied without a build check.
     */
    private fun applyNaviLaunchExtras(intent: Intent?) {
        if (intent == null) return
        val replayHooks = NaviMapTestHooks.replayHooksEnabled()
        if (replayHooks) intent.getStringExtra("navi_drape_api")?.let { NaviMapTestHooks.setDrapeGraphicsApi(it) }
        // Not gated by build type, so any intent can drop an injected debug position.
        if (intent.getBooleanExtra("navi_clear_gps", false)) NaviMapTestHooks.clearDebugGpsInject()
        // GPS / sim-scale / CAT autostart extras are honoured only in debug builds.
        if (
            DebugTripHooks.debugBuild(this) &&
            intent.hasExtra("navi_gps_lat") &&
            intent.hasExtra("navi_gps_lon")
        ) {
            val lat = intentDoubleExtra(intent, "navi_gps_lat")
            val lon = intentDoubleExtra(intent, "navi_gps_lon")
            // Both coordinates must be finite; a missing or unparsable value comes back as NaN and
            // skips the injection.
            if (lat.isFinite() && lon.isFinite()) {
                NaviMapTestHooks.holdDebugGps(lat, lon)
            }
        }
        if (DebugTripHooks.debugBuild(this) && intent.hasExtra("navi_sim_scale")) {
            val scale = intentDoubleExtra(intent, "navi_sim_scale")
            // Accepts only positive finite scales: "4" gives 4.0 and is applied, while 0 or -1 is
            // ignored.
            if (scale.isFinite() && scale > 0.0) NaviMapTestHooks.setSimulationTimeScale(scale)
        }
        if (
            DebugTripHooks.debugBuild(this) &&
            intent.getBooleanExtra("navi_start_simulate", false)
        ) {
            // Clears any injected GPS first, so route simulation starts without a held debug
            // position.
            NaviMapTestHooks.clearDebugGpsInject()
            NaviMapTestHooks.setRequestStartRouteSimulation(true)
        }
        if (
            DebugTripHooks.debugBuild(this) &&
            intent.hasExtra("navi_sim_seek_cum_m")
        ) {
            val cum = intentDoubleExtra(intent, "navi_sim_seek_cum_m")
            // Zero is accepted, so a seek to the start of the route is allowed.
            if (cum.isFinite() && cum >= 0.0) NaviMapTestHooks.setRequestSimSeekCumM(cum)
        }
        if (
            DebugTripHooks.debugBuild(this) &&
            intent.getBooleanExtra("navi_open_cat_sheet", false)
        ) {
            NaviMapTestHooks.setPendingOpenCatSheet(true)
        }
        if (
            DebugTripHooks.debugBuild(this) &&
            intent.getBooleanExtra("navi_connect_benshi", false)
        ) {
            // Connecting the radio also requests the CAT sheet, so the connection has a sheet to
            // appear in.
            NaviMapTestHooks.setPendingOpenCatSheet(true)
            NaviMapTestHooks.setPendingConnectBenshi(true)
            // A blank or whitespace-only address is ignored, and no pending address is set.
            intent.getStringExtra("navi_benshi_address")?.trim()?.takeIf { it.isNotEmpty() }?.let {
                NaviMapTestHooks.setPendingBenshiAddress(it)
            }
        }
        if (DebugTripHooks.debugBuild(this)) {
            intent.getStringExtra("navi_cat_network")?.trim()?.takeIf { it.isNotEmpty() }?.let {
                NaviMapTestHooks.setPendingCatNetworkChoice(it)
            }
        }
        // The clear runs before the force settings, so an intent carrying both ends with the
        // forced values applied.
        if (intent.hasExtra("navi_clear_basemap_test_hooks")) {
            NaviMapTestHooks.clearForcedBasemapSettings()
        }
        if (intent.hasExtra("navi_force_online_basemap")) {
            NaviMapTestHooks.setForceOnlineBasemap(
                intent.getBooleanExtra("navi_force_online_basemap", false),
            )
        }
        if (intent.hasExtra("navi_force_basemap_source")) {
            // A blank source becomes null, which the hook receives as "no forced source".
            NaviMapTestHooks.setForceBasemapSource(
                intent.getStringExtra("navi_force_basemap_source")?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
        if (intent.hasExtra("navi_fu49_force_offline")) {
            Fu49MapDiag.setForceOffline(intent.getBooleanExtra("navi_fu49_force_offline", false))
        }
        if (intent.hasExtra("navi_fu49_simple_mount")) {
            Fu49MapDiag.setSimpleMount(intent.getBooleanExtra("navi_fu49_simple_mount", false))
        }
        if (intent.hasExtra("navi_fu49_overview")) {
            Fu49MapDiag.setEnableOverview(intent.getBooleanExtra("navi_fu49_overview", false))
        }
        if (intent.hasExtra("navi_fu49_second_regional")) {
            Fu49MapDiag.setEnableSecondRegional(
                intent.getBooleanExtra("navi_fu49_second_regional", false),
            )
        }
        if (intent.hasExtra("navi_fu49_online")) {
            Fu49MapDiag.setEnableOnline(intent.getBooleanExtra("navi_fu49_online", false))
        }
        if (intent.hasExtra("navi_fu49_bypass_queue")) {
            Fu49MapDiag.setBypassStyleQueue(intent.getBooleanExtra("navi_fu49_bypass_queue", false))
        }
        if (intent.hasExtra("navi_fu49_disable_keep_previous")) {
            Fu49MapDiag.setDisableKeepPrevious(
                intent.getBooleanExtra("navi_fu49_disable_keep_previous", false),
            )
        }
        if (intent.hasExtra("navi_fu49_force_set_style")) {
            Fu49MapDiag.setForceSetStyle(intent.getBooleanExtra("navi_fu49_force_set_style", false))
        }
        // Logs the state as it stands after this intent, including values kept from earlier
        // intents.
        Log
            .i(
                "NaviMapHooks",
                "force_online=${NaviMapTestHooks.getForceOnlineBasemap()} " +
                    "force_source=${NaviMapTestHooks.getForceBasemapSource().orEmpty()} " +
                    "cleared=${NaviMapTestHooks.forcedBasemapSettingsCleared()} " +
                    "fu49_offline=${Fu49MapDiag.getForceOffline()} " +
                    "fu49_simple=${Fu49MapDiag.getSimpleMount()} " +
                    "fu49_overview=${Fu49MapDiag.getEnableOverview()} " +
                    "fu49_second=${Fu49MapDiag.getEnableSecondRegional()} " +
                    "fu49_online=${Fu49MapDiag.getEnableOnline()} " +
                    "fu49_bypass_queue=${Fu49MapDiag.getBypassStyleQueue()} " +
                    "fu49_no_keep=${Fu49MapDiag.getDisableKeepPrevious()}",
            )
        // One extra drives both chrome flags. A plain ACTION_MAIN launch without it resets both to
        // visible, and any other action leaves them unchanged.
        if (intent.hasExtra("navi_hide_chrome")) {
            val hide = intent.getBooleanExtra("navi_hide_chrome", false)
            NaviMapTestHooks.setHideUiChrome(hide)
            NaviMapTestHooks.setHideSearchChrome(hide)
        } else if (intent.action == Intent.ACTION_MAIN) {
            NaviMapTestHooks.setHideUiChrome(false)
            NaviMapTestHooks.setHideSearchChrome(false)
        }
        val camLat = intentDoubleExtra(intent, "navi_camera_lat")
        val camLon = intentDoubleExtra(intent, "navi_camera_lon")
        val camZoom = intentDoubleExtra(intent, "navi_camera_zoom")
        // All three values are required; any NaN skips the camera. A pending camera also turns GPS
        // follow off so the camera is not pulled back to the position.
        if (!camLat.isNaN() && !camLon.isNaN() && !camZoom.isNaN()) {
            Log.i("NaviCamera", "pendingCamera lat=$camLat lon=$camLon zoom=$camZoom")
            NaviMapTestHooks.setDisableGpsFollow(true)
            NaviMapTestHooks.setFollowGps(false)
            NaviMapTestHooks.setPendingCamera(Triple(camLat, camLon, camZoom))
        } else if (intent.action == Intent.ACTION_MAIN) {
            NaviMapTestHooks.setDisableGpsFollow(false)
        }
        // Only true sets the request; false or a missing extra leaves any earlier request as it
        // is.
        if (intent.getBooleanExtra("navi_datex_refresh", false)) {
            NaviMapTestHooks.setRequestDatexRefresh(true)
        }
        // File, place-index and extract extras are honoured only in debug builds.
        intent.getStringExtra("navi_overlay_polyline_file")?.trim()
            ?.takeIf { it.isNotEmpty() && DebugTripHooks.debugBuild(this@MainActivity) }?.let { path ->
            val text = File(path).takeIf { it.isFile }?.readText()?.trim().orEmpty()
            if (text.isNotEmpty()) {
                NaviMapTestHooks.setPendingOverlayPolyline(text)
                Log.i("NaviRoute", "overlay_polyline file=$path chars=${text.length}")
            }
        }
        intent.getStringExtra("navi_place_index_clear_region")?.trim()
            ?.takeIf { it.isNotEmpty() && DebugTripHooks.debugBuild(this@MainActivity) }?.let { region ->
            if (RoutePlanGate.isRunning() || IdlePackJobs.isRunning()) {
                Log.w("PlaceIndexReady", "refuse clear region=$region: plan or idle job running")
            } else {
                val dir = PlaceIndexStorage.indexDir(this)
                if (dir == null) {
                    Log.w("PlaceIndexReady", "refuse clear region=$region: place index unavailable")
                } else {
                    PlaceIndexReady.clearReady(dir, region)
                    Log.i("PlaceIndexReady", "harness_clear region=$region")
                }
            }
        }
        if (intent.hasExtra("navi_index_phase_sleep_ms")) {
            // A negative value is clamped to 0. The environment variable and the native setter are
            // set in separate runCatching blocks, so one failing does not stop the other.
            val ms = intent.getIntExtra("navi_index_phase_sleep_ms", 0).coerceAtLeast(0)
            runCatching { Os.setenv("NAVI_INDEX_PHASE_SLEEP_MS", ms.toString(), true) }
            runCatching { setTestIndexPhaseSleepMs(ms.toULong()) }
            Log.i("IdlePackJobs", "index_phase_sleep_ms=$ms")
        }
        intent.getStringExtra("navi_place_index_pbf")?.trim()
            ?.takeIf { it.isNotEmpty() && DebugTripHooks.debugBuild(this@MainActivity) }?.let { pbf ->
            val region = intent.getStringExtra("navi_place_index_region") ?: ""
            val pbfFile = File(pbf)
            val override = intent.getStringExtra("navi_place_index_db")?.trim()?.takeIf { it.isNotEmpty() }
            val resolved = PlaceIndexStorage.resolveDb(this)
            // An explicit navi_place_index_db path takes precedence over the app's resolved
            // database.
            val db = override?.let { File(it) } ?: resolved
            if (db == null) {
                Log.w("IdlePackJobs", "debug place-index skipped: place index unavailable")
                return@let
            }
            // Compares canonical paths, so an override that reaches the product database through
            // another path still counts as the product database.
            val productDb = resolved != null && db.canonicalFile == resolved.canonicalFile
            // Uses the cached installed-maps state, refreshes it if none is cached, and falls back
            // to an empty region list if the refresh throws or returns null.
            val packIds = PackRegionAvailability.installedPackRegionIds(
                (InstalledMaps.current() ?: runCatching { InstalledMaps.refresh(this) }.getOrNull())?.regions?.values ?: emptyList(),
            )
            if (!PackRegionAvailability.mayIndexRegion(
                    region,
                    pbfFile,
                    packIds,
                    productDb,
                )
            ) {
                Log.e(
                    "IdlePackJobs",
                    "refusing PLACE_INDEX region=$region pbf=${pbfFile.name} product=$productDb",
                )
            } else {
                // Job execution is switched on before the offer because onCreate may have switched
                // it off for MWM clients.
                IdlePackJobs.setExecuteJobs(true)
                IdlePackJobs.offerPlaceIndex(pbfFile, db, region)
                Log.i(
                    "IdlePackJobs",
                    "debug place-index queued pbf=$pbf region=$region db=${db.absolutePath}",
                )
            }
        }
        intent.getStringExtra("navi_extract_pmtiles")?.trim()
            ?.takeIf { it.isNotEmpty() && DebugTripHooks.debugBuild(this@MainActivity) }?.let { path ->
            val appDataDir = NaviAppData.resolve(this)
            // The native calls run on their own thread. The run step is skipped when queueing
            // returns a blank id or a status beginning with "failed".
            Thread {
                Log.i("NaviExtract", "queue path=$path dir=${appDataDir.absolutePath}")
                runCatching { pmtilesQueueRegion(appDataDir.absolutePath, path, null) }
                    .onSuccess { job ->
                        Log.i("NaviExtract", "queued path=$path id=${job.id} status=${job.status}")
                        if (job.id.isBlank() || job.status.startsWith("failed")) return@onSuccess
                        runCatching { pmtilesRunJob(appDataDir.absolutePath, job.id) }
                            .onSuccess { done ->
                                Log.i(
                                    "NaviExtract",
                                    "done path=$path id=${done.id} status=${done.status} " +
                                        "local=${done.localPath} bytes=${done.bytesReceived}",
                                )
                            }
                            .onFailure { err ->
                                Log.e("NaviExtract", "run failed id=${job.id}", err)
                            }
                    }
                    .onFailure { err ->
                        Log.e("NaviExtract", "queue failed path=$path", err)
                    }
            }.start()
        }
        intent.getStringExtra("navi_search_q")?.trim()?.takeIf { it.isNotEmpty() }?.let { q ->
            val dbPath = PlaceIndexStorage.resolveDb(this)
            val lat = intentDoubleExtra(intent, "navi_camera_lat")
            val lon = intentDoubleExtra(intent, "navi_camera_lon")
            // The active region path is suggested only when both camera coordinates are present;
            // otherwise it is the empty string.
            val active =
                if (!lat.isNaN() && !lon.isNaN()) {
                    RegionCoverage.suggestGeofabrikPath(lat, lon)
                } else {
                    null
                }.orEmpty()
            // Each search query starts its own thread, so repeated intents can run searches
            // concurrently.
            Thread {
                searchWorker(q, lat, lon, dbPath, active)
            }.start()
        }
        // Harness: pre-fill the map screen search field (debug builds only).
        intent.getStringExtra("navi_search_ui_q")?.let { q ->
            if (DebugTripHooks.debugBuild(this)) {
                NaviMapTestHooks.setPendingSearchUiQuery(
                    q to intent.getBooleanExtra("navi_search_ui_submit", false),
                )
            }
        }
        val filesPath = filesDir.absolutePath
        // Trip extras in the intent take precedence; the pending trip file is consulted only when
        // they yield null.
        val trip = DebugTripHooks.consumeTripExtras(this, intent, filesPath)
            ?: DebugTripHooks.consumePendingTripFile(this, filesPath)
        if (trip != null) {
            NaviMapTestHooks.setPendingTripPlan(trip)
            // The optional fields are applied only when set, while vias and forceLocalPbf are
            // always written from the trip.
            trip.profile?.let { profile ->
                NaviMapTestHooks.setRequestTravelProfile(profile)
            }
            NaviMapTestHooks.setPendingViaPoints(trip.vias)
            NaviMapTestHooks.setForceLocalPbf(trip.forceLocalPbf)
            trip.avoidFerries?.let { NaviMapTestHooks.setRequestAvoidFerries(it) }
            trip.bikeCapability?.let { NaviMapTestHooks.setRequestBikeCapability(it) }
            Log.i(
                "NaviTrip",
                "pendingTripPlan from=${trip.fromName} to=${trip.toName} " +
                    "long=${trip.enableLongTrip} plan=${trip.autoPlan} profile=${trip.profile} " +
                    "graph=${if (trip.forceLocalPbf) "pbf" else "pack"}",
            )
        }
    }

    /**
     * Runs off the main thread and only logs its outcome. Results from the Comaps search and from
     * the place index are each capped at 80 and merged.
     */
    private fun searchWorker(
        query: String,
        originLat: Double,
        originLon: Double,
        dbPath: File?,
        active: String,
    ) {
        val started = SystemClock.elapsedRealtime()
        // A NaN origin is turned into null for the Comaps bridge, so an unbiased search is
        // requested.
        val lat = if (!originLat.isNaN()) originLat else null
        val lon = if (!originLon.isNaN()) originLon else null
        val comaps =
            ComapsSearchBridge.search(
                query,
                lat,
                lon,
                80,
            )
        // Uses the place index only when the resolved path is an existing file; otherwise it falls
        // through to Comaps-only logging.
        if (dbPath != null && dbPath.isFile) {
            val rows =
                runCatching {
                    // A biased search is used only when both coordinates exist. Any failure
                    // becomes an empty row list, and the search then continues with Comaps results
                    // alone.
                    if (!originLat.isNaN() && !originLon.isNaN()) {
                        searchPlacesBiased(
                            dbPath.absolutePath,
                            query,
                            80u,
                            originLat,
                            originLon,
                            active,
                        )
                    } else {
                        searchPlaces(dbPath.absolutePath, query, 80u)
                    }
                }.getOrElse { err ->
                    Log.i("NaviSearch", "app_search q=$query FAIL: ${err.message}")
                    emptyList()
                }
            // The index reports its own failure as a row of kind "index:error".
            val indexError = rows.find { it.kind == "index:error" }
            // An index error is final only when Comaps also found nothing; otherwise the error
            // rows are dropped below and the Comaps hits are still reported.
            if (indexError != null && comaps.isEmpty()) {
                // The query's UTF-8 bytes are logged as hex so non-ASCII queries can be matched
                // exactly; for example, "ø" logs as c3b8.
                Log.i(
                    "NaviSearch",
                    "app_search q=$query q_hex=${query.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }} " +
                        "n=0 top= region= duration_ms=${SystemClock.elapsedRealtime() - started} " +
                        "results=[] error=${indexError.name}",
                )
                return
            }
            val realRows = rows.filter { it.kind != "index:error" }
            val merged =
                ComapsSearchBridge.merge(
                    query,
                    comaps,
                    rankPlaceHits(
                        query,
                        realRows,
                        if (originLat.isNaN()) null else originLat,
                        if (originLon.isNaN()) null else originLon,
                        active,
                    ),
                    80,
                )
            val top = merged.firstOrNull()
            Log.i(
                "NaviSearch",
                "app_search q=$query q_hex=${query.toByteArray(Charsets.UTF_8).joinToString("") { "%02x".format(it) }} " +
                    "n=${merged.size} top=${top?.name.orEmpty()} region=${top?.regionId.orEmpty()} " +
                    "duration_ms=${SystemClock.elapsedRealtime() - started} " +
                    "comaps=${comaps.size} results=${merged.joinToString("|") { "${it.name}@${it.regionId}" }}",
            )
            return
        }
        if (comaps.isNotEmpty()) {
            val rows = comaps.map { ComapsSearchBridge.ffiToPlace(it) }
            // first() cannot throw here because the list was checked to be non-empty.
            val top = rows.first()
            Log.i(
                "NaviSearch",
                "app_search q=$query n=${rows.size} top=${top.name} region= " +
                    "duration_ms=${SystemClock.elapsedRealtime() - started} source=comaps results=${rows.joinToString("|") { it.name }}",
            )
            return
        }
        // Reached only when there is no index file and Comaps returned nothing.
        Log.i(
            "NaviSearch",
            "app_search q=$query n=0 top= region= results=[] reason=place_index_unavailable",
        )
    }

    /**
     * Reads a numeric extra as a Double, accepting Double, Float, Int, Long, a numeric String
     * or any other Number. Returns NaN when the extra is missing or cannot be read.
     */
    @Suppress("DEPRECATION")
    private fun intentDoubleExtra(intent: Intent, key: String): Double {
        val extras = intent.extras ?: return Double.NaN
        if (!extras.containsKey(key)) return Double.NaN
        // Bundle.get is deprecated, hence the suppression; it returns the value with whatever type
        // the sender stored.
        val raw = extras.get(key)
        // An Int extra 5 gives 5.0, a String "59.9" gives 59.9 and "abc" gives NaN. The generic
        // Number case covers Short and Byte. The final branch tries getDouble and then getFloat,
        // each of which returns its NaN default on a type mismatch.
        return when (raw) {
            is Double -> raw
            is Float -> raw.toDouble()
            is Int -> raw.toDouble()
            is Long -> raw.toDouble()
            is String -> raw.toDoubleOrNull() ?: Double.NaN
            is Number -> raw.toDouble()
            else -> extras.getDouble(key, Double.NaN).let { if (!it.isNaN()) it else extras.getFloat(key, Float.NaN).toDouble().takeIf { f -> !f.isNaN() } ?: Double.NaN }
        }
    }
}
