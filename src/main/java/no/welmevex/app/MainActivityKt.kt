package no.welmevex.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.core.content.ContextCompat
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import uniffi.navi.FfiSavedRoute
import uniffi.navi.TravelProfile
import uniffi.navi.setOsmWeeklyReminder

/**
 * The main screen's own handlers that its lambda classes (MainActivity*Lambda*) call by this name,
 * as `MainActivityKt.x(...)`. Each member is @JvmStatic; the jobs each group serves are named
 * above it.
 */
object MainActivityKt {
    // Location permission (LocationPermissionResultLambda): the answer to the screen's request.

    /**
     * Keeps in [hasPermission] whether the app may have a position: fine location [granted], or an
     * approximate one already allowed in [context].
     */
    @JvmStatic
    fun onPermissionResult(context: Context, hasPermission: MutableState<Boolean>, granted: Boolean) {
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        hasPermission.value = granted || coarse
        Log.i("NaviLocation", "location permission fine=$granted coarse=$coarse")
    }

    /**
     * The permission answer (LocationPermissionResultWithTimeoutLambda) as [onPermissionResult] takes it; an answer
     * ends the wait for it, so a timeout still pending for [timeoutToken]'s old value no longer
     * applies and [timedOut] is cleared.
     */
    @JvmStatic
    fun onPermissionResultWithTimer(
        context: Context,
        hasPermission: MutableState<Boolean>,
        timeoutToken: MutableState<Int>,
        timedOut: MutableState<Boolean>,
        timeoutRequestState: MutableIntState,
        granted: Boolean,
    ) {
        timeoutToken.value++
        timedOut.value = false
        onPermissionResult(context, hasPermission, granted)
    }

    // Off-route and reroute (guidance): the off-trail dialog's Keep route button.

    /** Keep route: off-route fixes start no reroute until one is on the route again. */
    @JvmStatic
    fun keepOriginalRoute(
        offRouteCoordinator: OffRouteCoordinator,
        showHikingReroutePrompt: MutableState<*>,
        status: MutableState<*>,
    ): Any? {
        offRouteCoordinator.suppressUntilOnRoute()
        @Suppress("UNCHECKED_CAST")
        (showHikingReroutePrompt as MutableState<Boolean>).value = false
        @Suppress("UNCHECKED_CAST")
        (status as MutableState<String>).value = "Kept original route"
        return Unit
    }

    /** The Keep route button, composed into [composer] where the dialog places it. */
    @JvmStatic
    fun composeKeepRouteButton(
        offRouteCoordinator: OffRouteCoordinator,
        showHikingReroutePrompt: MutableState<*>,
        status: MutableState<*>,
        composer: Composer?,
        changed: Int?,
    ): Any? {
        val button: @Composable () -> Unit = {
            TextButton(
                onClick = OffTrailKeepRouteLambda.create(offRouteCoordinator, showHikingReroutePrompt, status)::invoke,
                modifier = Modifier.testTag("off_trail_keep_route"),
                content = MainActivityLabels.offTrailKeepRouteLabel,
            )
        }
        @Suppress("UNCHECKED_CAST")
        (button as (Composer, Int) -> Unit)(composer!!, changed ?: 0)
        return Unit
    }

    /**
     * The off-trail dialog's Recalculate button (OffTrailRecalculateButtonLambda), composed into
     * [composer]: the prompt closes and the route is planned again from the GPS position with all
     * of [startRerouteFromCurrent]'s states.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun composeRecalculateRouteButton(
        planAbort: AtomicBoolean, scope: CoroutineScope, context: Context, dataDir: File,
        offRouteCoordinator: OffRouteCoordinator, deviceLocaleTag: String, progressTrackerRef: AtomicReference<*>,
        routeNotJoinedRef: AtomicBoolean, createGpxLauncher: ManagedActivityResultLauncher<*, *>,
        recalculatingRoute: MutableState<*>, planningRoute: MutableState<*>, toPoint: MutableState<*>,
        mapState: MutableState<*>, viaPoints: MutableState<*>, rerouteJob: MutableState<*>,
        routePlanProgress: MutableState<*>, status: MutableState<*>, routePlanPct: MutableIntState,
        planIndexingHintVisible: MutableState<*>, profile: MutableState<*>, ecoEnabled: MutableState<*>,
        avoidMotorways: MutableState<*>, avoidTolls: MutableState<*>, avoidFerries: MutableState<*>,
        avoidTunnels: MutableState<*>, preferOfficialNetworks: MutableState<*>, preferPilgrimRoutes: MutableState<*>,
        longTripEnabled: MutableState<*>, stayInCountry: MutableState<*>, fromPoint: MutableState<*>,
        fromFollowsGps: MutableState<*>, packManeuversJson: MutableState<*>, packSimSamplesJson: MutableState<*>,
        selectedGeofabrikPath: MutableState<*>, routePlanStats: MutableState<*>, routeSamples: MutableState<*>,
        schoolPoisJson: MutableState<*>, routeSchoolPoisJson: MutableState<*>, routeManeuvers: MutableState<*>,
        showHikingReroutePrompt: MutableState<*>, lastViaToastIndex: MutableIntState,
        graphFerryEdges: MutableState<*>, driveHud: MutableState<*>, drivingHoursSinceBreak: MutableDoubleState,
        pendingGpxExportRouteId: MutableState<*>, savedRoutes: MutableState<*>, pendingGpxExportFileName: MutableState<*>,
        pendingGpxExportText: MutableState<*>, vehicleLimitsDataAvailable: MutableState<*>,
        vehicleLimitsMissingLeaves: MutableState<*>, vehicleLimitsPartialLeaves: MutableState<*>, heightM: MutableState<*>,
        composer: Composer?,
        changed: Int?,
    ): Any? {
        val button: @Composable () -> Unit = {
            TextButton(
                onClick = {
                    (showHikingReroutePrompt as MutableState<Boolean>).value = false
                    val position = (mapState as MutableState<MapRouteState>).value
                    startRerouteFromCurrent(
                        planAbort, scope, recalculatingRoute as MutableState<Boolean>, planningRoute as MutableState<Boolean>,
                        toPoint as MutableState<Waypoint?>, mapState, viaPoints as MutableState<List<Waypoint>>,
                        rerouteJob as MutableState<Job?>, offRouteCoordinator, context, routePlanProgress as MutableState<String?>,
                        routePlanPct, status as MutableState<String>, dataDir, planIndexingHintVisible as MutableState<Boolean>,
                        profile as MutableState<TravelProfile>, ecoEnabled as MutableState<Boolean>,
                        avoidMotorways as MutableState<Boolean>, avoidTolls as MutableState<Boolean>,
                        avoidFerries as MutableState<Boolean>, avoidTunnels as MutableState<Boolean>,
                        preferOfficialNetworks as MutableState<Boolean>, preferPilgrimRoutes as MutableState<Boolean>,
                        longTripEnabled as MutableState<Boolean>, stayInCountry as MutableState<Boolean>,
                        fromPoint as MutableState<Waypoint?>, fromFollowsGps as MutableState<Boolean>, deviceLocaleTag,
                        progressTrackerRef as AtomicReference<RouteProgressTracker?>, routeNotJoinedRef,
                        packManeuversJson as MutableState<String?>, packSimSamplesJson as MutableState<String?>,
                        selectedGeofabrikPath as MutableState<String?>, routePlanStats as MutableState<RoutePlanStats?>,
                        routeSamples as MutableState<List<RouteSimSample>>, schoolPoisJson as MutableState<String?>,
                        routeSchoolPoisJson as MutableState<String?>, routeManeuvers as MutableState<List<RouteManeuver>>,
                        showHikingReroutePrompt, lastViaToastIndex, graphFerryEdges as MutableState<Int>,
                        driveHud as MutableState<DriveHudState>, drivingHoursSinceBreak,
                        pendingGpxExportRouteId as MutableState<String?>,
                        createGpxLauncher as ManagedActivityResultLauncher<String, Uri>,
                        savedRoutes as MutableState<List<FfiSavedRoute>>, pendingGpxExportFileName as MutableState<String?>,
                        pendingGpxExportText as MutableState<String?>, vehicleLimitsDataAvailable as MutableState<Boolean>,
                        vehicleLimitsMissingLeaves as MutableState<List<String>>,
                        vehicleLimitsPartialLeaves as MutableState<List<String>>, heightM as MutableState<String>,
                        position.gpsLat, position.gpsLon,
                    )
                },
                modifier = Modifier.testTag("off_trail_recalculate"),
                content = MainActivityLabels.offTrailRecalculateLabel,
            )
        }
        (button as (Composer, Int) -> Unit)(composer!!, changed ?: 0)
        return Unit
    }

    // Map settings, tile milestone and copy hint: the states their lambda classes name.

    /**
     * A rotation mode chosen in the map settings (RotationModeChangedLambda): a snap-back queued on
     * [scope] ([state2]) is dropped, a sticky manual rotation ([state3]) ends, and [rotationMode]
     * takes [mode].
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun onRotationModeChanged(
        rotationMode: MutableState<MapRotationMode>,
        scope: Handler,
        state2: MutableState<*>,
        state3: MutableState<*>,
        routePoints: MutableState<List<LatLon>>,
        deviationTickState: MutableIntState,
        mode: MapRotationMode,
    ) {
        cancelPendingRotationSnap(state2 as MutableState<Runnable?>, scope)
        (state3 as MutableState<Boolean>).value = false
        rotationMode.value = mode
    }

    /** The first map tile was drawn (FirstTileMilestoneLambda). */
    @JvmStatic
    fun onFirstTileMilestone(firstTileMilestoneSeen: MutableState<Boolean>) {
        firstTileMilestoneSeen.value = true
    }

    /** The first-tile milestone is to be told again (FirstTileMilestoneResetLambda). */
    @JvmStatic
    fun onFirstTileMilestoneReset(firstTileMilestoneSeen: MutableState<Boolean>) {
        firstTileMilestoneSeen.value = false
    }

    /** The "copied" hint is dismissed (CopiedHintDismissLambda). */
    @JvmStatic
    fun onCopiedHintDismiss(showCopiedHint: MutableState<Boolean>) {
        showCopiedHint.value = false
    }

    // ---- Tools panel (region path, weekly reminder, diagnostics, Save and Close) ----

    /** The Geofabrik path field's edits (GeofabrikPathEditLambda). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun updateGeofabrikPathFromField(path: MutableState<*>, value: String?): Any? {
        (path as MutableState<String>).value = value.orEmpty()
        return Unit
    }

    /** Close hides the tools panel (CloseToolsPanelLambda). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun closeToolsPanel(showTools: MutableState<*>): Any? {
        (showTools as MutableState<Boolean>).value = false
        return Unit
    }

    /**
     * Save keeps the planet PMTiles URL (blank: the latest Protomaps build) and says so in the
     * status line (SavePlanetPmtilesUrlLambda).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun savePlanetPmtilesUrlFromField(context: Context, planetUrl: MutableState<*>, status: MutableState<*>): Any? {
        MapHudPrefs.savePlanetPmtilesUrl(context, (planetUrl.value as String).trim())
        (status as MutableState<String>).value = context.getString(R.string.status_tools_settings_saved)
        return Unit
    }

    /** The location diagnostics overlay switch shows or hides the overlay on the map (LocationDiagnosticsOverlaySwitchLambda). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun setLocationDiagnosticsOverlayVisible(showOverlay: MutableState<*>, on: Boolean?): Any? {
        (showOverlay as MutableState<Boolean>).value = on == true
        return Unit
    }

    /**
     * The diagnostic logging switch starts or stops the location JSONL log; the choice is kept
     * for the next start (DiagnosticLoggingSwitchLambda).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun setLocationDiagnosticLoggingEnabled(context: Context, logging: MutableState<*>, on: Boolean?): Any? {
        LocationDiagnostics.setEnabled(context, on == true)
        (logging as MutableState<Boolean>).value = LocationDiagnostics.isEnabled()
        return Unit
    }

    /**
     * The weekly map update reminder switch, kept by the native side under the data directory and,
     * for the switch to show it, in the HUD preferences; a refused change leaves the switch as it
     * was and says so (WeeklyUpdateReminderSwitchLambda).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun setWeeklyMapUpdateReminder(context: Context, reminder: MutableState<*>, status: MutableState<*>, on: Boolean?): Any? {
        val dataDir = NaviAppData.resolve(context).absolutePath
        val saved = runCatching { setOsmWeeklyReminder(dataDir, on == true) }.getOrDefault(false)
        if (saved) {
            (reminder as MutableState<Boolean>).value = on == true
            MapHudPrefs.saveOsmWeeklyReminder(context, on == true)
        } else {
            (status as MutableState<String>).value = "Could not save the update reminder."
        }
        return Unit
    }
}
