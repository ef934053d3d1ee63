/*
 * Gathers a long, fixed set of screen values (state holders, atomics, a File, a String, a Context,
 * a Handler, a CoroutineScope, an activity result launcher and an OffRouteCoordinator) into one
 * object that is a Function1 taking a DisposableEffectScope. create builds it with the values in
 * constructor order. invoke then forwards every value, with the scope appended last, to
 * navigationDisposableEffect and returns what that call returns. The class keeps no state of its
 * own beyond the constructor values and adds no logic, so all behaviour lives in
 * navigationDisposableEffect.
 */
package no.welmevex.app

import android.content.Context
import android.os.Handler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

// Kompilert Compose-lambda (artefakt)
class NavigationDisposableEffectLambda(
    private val mapTypeState: MutableState<*>,
    private val autoRerouteState: MutableState<*>,
    private val `$fContext`: File,
    private val mainRouteFingerprint: String,
    private val activeRouteColorHexState: AtomicReference<*>,
    private val offRouteCoordinator: OffRouteCoordinator,
    private val lastRerouteTriggerMsState: AtomicBoolean,
    private val rememberedRouteForReroute: MutableState<*>,
    private val routeWpOriginal: MutableState<*>,
    private val routeWpPoints: MutableState<*>,
    private val userLocationState: MutableState<*>,
    private val userHeadingDegState: MutableState<*>,
    private val gpsWarningState: MutableState<*>,
    private val mockEnabledState: MutableState<*>,
    private val drivingModeState: MutableState<*>,
    private val selectedResultState: MutableState<*>,
    private val context: Context,
    private val totalEtaEpochState: MutableState<*>,
    private val myLocationFollowingState: MutableState<*>,
    private val followZoomDynamicState: MutableState<*>,
    private val followBearingDegState: MutableState<*>,
    private val programmaticMoveInProgressState: MutableState<*>,
    private val searchResultsState: MutableState<*>,
    private val mapControllerState: MutableState<*>,
    private val userStepIntState: MutableIntState,
    private val bearingVPState: MutableState<*>,
    private val searchBiasCenterState: MutableState<*>,
    private val routeDeparturePointState: MutableState<*>,
    private val mapZoomState: MutableDoubleState,
    private val airplaneModeState: MutableState<*>,
    private val overlayPermissionLauncher: ManagedActivityResultLauncher<*, *>,
    private val crosshairState: MutableState<*>,
    private val mapPanFollowUntilMovementState: MutableState<*>,
    private val crosshairReselectModeState: MutableState<*>,
    private val routeDistanceMState: AtomicBoolean,
    private val cameraIdleSqState: AtomicReference<*>,
    private val recenterOnStart: Boolean,
    private val locationScope: CoroutineScope,
    private val searchCenterState: MutableState<*>,
    private val walkingOnlyState: MutableState<*>,
    private val waypointLoadErrorState: MutableState<*>,
    private val searchErrorState: MutableState<*>,
    private val uiHandler: Handler,
    private val carouselItemWidthState: MutableState<*>,
    private val clickGuardMsState: MutableIntState,
    private val userZoomIntState: MutableIntState,
    private val poiSheetExpandedState: AtomicBoolean,
    private val routeRoadClassSegmentsState: MutableState<*>,
    private val poiListState: MutableState<*>,
    private val poiErrorState: MutableState<*>,
    private val rerouteCountIntState: MutableIntState,
    private val poiSnapshotMissingState: MutableState<*>,
    private val selectionSnapshotMissingState: MutableState<*>,
    private val compassDegState: MutableState<*>,
    private val followPanResetMsState: MutableState<*>,
    private val searchResultsMarkerScaleState: MutableState<*>,
    private val routeTotalDistanceOriginalMetersState: MutableState<*>,
    private val routeTotalTimeOriginalSecondsState: MutableState<*>,
    private val followTiltState: MutableState<*>,
    private val recenterDebounceJobState: MutableState<*>,
    private val autoZoomOnRouteState: MutableState<*>,
    private val followZoomModeState: MutableState<*>,
    private val lastViewportSigState: MutableState<*>,
    private val autoZoomFixedValueState: MutableState<*>,
    private val remainingTotalDistanceMetersState: MutableState<*>,
    private val remainingTotalTimeSecondsState: MutableState<*>,
    private val nextManeuverState: MutableState<*>,
    private val distanceToNextManeuverState: MutableState<*>,
    private val currentStepIndexIntState: MutableIntState,
    private val speedKmhState: MutableState<*>,
    private val speedLimitState: MutableState<*>,
    private val arrivedState: MutableState<*>,
    private val laneGuidanceState: MutableState<*>,
    private val voiceGuidanceState: MutableState<*>,
    private val routeGeometryState: MutableState<*>,
    private val headingMarkerDiagUpdateCountIntState: MutableIntState,
) : Function1<DisposableEffectScope, Any> {
    // Each call forwards the same captured references, so calling invoke twice runs
    // navigationDisposableEffect twice against the same shared holders; nothing here guards
    // against that or caches a result. The scope p goes in as the last argument.
    // DisposableEffectScope is the receiver Compose gives a DisposableEffect block and is where
    // onDispose is available, so any cleanup the callee sets up has to come through it. The return
    // type is Any, so the callee's result passes through unchecked.
    override fun invoke(p: DisposableEffectScope): Any {
        // Arguments are positional and most share the type MutableState<*>, so swapping two
        // entries still compiles. This list must stay in the same order as the parameters of
        // navigationDisposableEffect. State holders and the AtomicBoolean and AtomicReference
        // entries are passed by reference, so the callee sees their current contents rather than
        // the contents at construction. Atomic holders can be updated from any thread. The plain
        // values `$fContext`, mainRouteFingerprint and recenterOnStart are fixed when this
        // object is built. A changed fingerprint or recenter flag takes effect only through a new
        // instance. mapZoomState is a MutableDoubleState and the Int states are
        // MutableIntState; they hold primitives and cannot be swapped with MutableState<*> entries
        // without a compile error. The Handler, CoroutineScope and Context are held for as long as
        // this object lives.
        return navigationDisposableEffect(mapTypeState, autoRerouteState, `$fContext`, mainRouteFingerprint, activeRouteColorHexState, offRouteCoordinator, lastRerouteTriggerMsState, rememberedRouteForReroute, routeWpOriginal, routeWpPoints, userLocationState, userHeadingDegState, gpsWarningState, mockEnabledState, drivingModeState, selectedResultState, context, totalEtaEpochState, myLocationFollowingState, followZoomDynamicState, followBearingDegState, programmaticMoveInProgressState, searchResultsState, mapControllerState, userStepIntState, bearingVPState, searchBiasCenterState, routeDeparturePointState, mapZoomState, airplaneModeState, overlayPermissionLauncher, crosshairState, mapPanFollowUntilMovementState, crosshairReselectModeState, routeDistanceMState, cameraIdleSqState, recenterOnStart, locationScope, searchCenterState, walkingOnlyState, waypointLoadErrorState, searchErrorState, uiHandler, carouselItemWidthState, clickGuardMsState, userZoomIntState, poiSheetExpandedState, routeRoadClassSegmentsState, poiListState, poiErrorState, rerouteCountIntState, poiSnapshotMissingState, selectionSnapshotMissingState, compassDegState, followPanResetMsState, searchResultsMarkerScaleState, routeTotalDistanceOriginalMetersState, routeTotalTimeOriginalSecondsState, followTiltState, recenterDebounceJobState, autoZoomOnRouteState, followZoomModeState, lastViewportSigState, autoZoomFixedValueState, remainingTotalDistanceMetersState, remainingTotalTimeSecondsState, nextManeuverState, distanceToNextManeuverState, currentStepIndexIntState, speedKmhState, speedLimitState, arrivedState, laneGuidanceState, voiceGuidanceState, routeGeometryState, headingMarkerDiagUpdateCountIntState, p)
    }

    // Holds only create, a factory that takes exactly the constructor's parameters and returns a
    // new instance. It does no checking, defaulting or reuse, so every call yields a separate
    // object even for identical arguments.
    companion object {
        /**
         * JvmStatic lets Java callers write NavigationDisposableEffectLambda.create(...) directly
         * instead of going through Companion. create's parameter order must match the
         * constructor's, and many neighbours share MutableState<*>, so a swap here compiles and
         * silently gives a holder the wrong role. Every parameter is a non-null type, so a null
         * passed from Java is rejected at the call rather than surfacing later inside invoke.
         * Nothing in this class posts to uiHandler or launches on locationScope; it only carries
         * them.
         */
        @JvmStatic
        fun create(
            mapTypeState: MutableState<*>,
            autoRerouteState: MutableState<*>,
            `$fContext`: File,
            mainRouteFingerprint: String,
            activeRouteColorHexState: AtomicReference<*>,
            offRouteCoordinator: OffRouteCoordinator,
            lastRerouteTriggerMsState: AtomicBoolean,
            rememberedRouteForReroute: MutableState<*>,
            routeWpOriginal: MutableState<*>,
            routeWpPoints: MutableState<*>,
            userLocationState: MutableState<*>,
            userHeadingDegState: MutableState<*>,
            gpsWarningState: MutableState<*>,
            mockEnabledState: MutableState<*>,
            drivingModeState: MutableState<*>,
            selectedResultState: MutableState<*>,
            context: Context,
            totalEtaEpochState: MutableState<*>,
            myLocationFollowingState: MutableState<*>,
            followZoomDynamicState: MutableState<*>,
            followBearingDegState: MutableState<*>,
            programmaticMoveInProgressState: MutableState<*>,
            searchResultsState: MutableState<*>,
            mapControllerState: MutableState<*>,
            userStepIntState: MutableIntState,
            bearingVPState: MutableState<*>,
            searchBiasCenterState: MutableState<*>,
            routeDeparturePointState: MutableState<*>,
            mapZoomState: MutableDoubleState,
            airplaneModeState: MutableState<*>,
            overlayPermissionLauncher: ManagedActivityResultLauncher<*, *>,
            crosshairState: MutableState<*>,
            mapPanFollowUntilMovementState: MutableState<*>,
            crosshairReselectModeState: MutableState<*>,
            routeDistanceMState: AtomicBoolean,
            cameraIdleSqState: AtomicReference<*>,
            recenterOnStart: Boolean,
            locationScope: CoroutineScope,
            searchCenterState: MutableState<*>,
            walkingOnlyState: MutableState<*>,
            waypointLoadErrorState: MutableState<*>,
            searchErrorState: MutableState<*>,
            uiHandler: Handler,
            carouselItemWidthState: MutableState<*>,
            clickGuardMsState: MutableIntState,
            userZoomIntState: MutableIntState,
            poiSheetExpandedState: AtomicBoolean,
            routeRoadClassSegmentsState: MutableState<*>,
            poiListState: MutableState<*>,
            poiErrorState: MutableState<*>,
            rerouteCountIntState: MutableIntState,
            poiSnapshotMissingState: MutableState<*>,
            selectionSnapshotMissingState: MutableState<*>,
            compassDegState: MutableState<*>,
            followPanResetMsState: MutableState<*>,
            searchResultsMarkerScaleState: MutableState<*>,
            routeTotalDistanceOriginalMetersState: MutableState<*>,
            routeTotalTimeOriginalSecondsState: MutableState<*>,
            followTiltState: MutableState<*>,
            recenterDebounceJobState: MutableState<*>,
            autoZoomOnRouteState: MutableState<*>,
            followZoomModeState: MutableState<*>,
            lastViewportSigState: MutableState<*>,
            autoZoomFixedValueState: MutableState<*>,
            remainingTotalDistanceMetersState: MutableState<*>,
            remainingTotalTimeSecondsState: MutableState<*>,
            nextManeuverState: MutableState<*>,
            distanceToNextManeuverState: MutableState<*>,
            currentStepIndexIntState: MutableIntState,
            speedKmhState: MutableState<*>,
            speedLimitState: MutableState<*>,
            arrivedState: MutableState<*>,
            laneGuidanceState: MutableState<*>,
            voiceGuidanceState: MutableState<*>,
            routeGeometryState: MutableState<*>,
            headingMarkerDiagUpdateCountIntState: MutableIntState,
        ): NavigationDisposableEffectLambda = NavigationDisposableEffectLambda(mapTypeState, autoRerouteState, `$fContext`, mainRouteFingerprint, activeRouteColorHexState, offRouteCoordinator, lastRerouteTriggerMsState, rememberedRouteForReroute, routeWpOriginal, routeWpPoints, userLocationState, userHeadingDegState, gpsWarningState, mockEnabledState, drivingModeState, selectedResultState, context, totalEtaEpochState, myLocationFollowingState, followZoomDynamicState, followBearingDegState, programmaticMoveInProgressState, searchResultsState, mapControllerState, userStepIntState, bearingVPState, searchBiasCenterState, routeDeparturePointState, mapZoomState, airplaneModeState, overlayPermissionLauncher, crosshairState, mapPanFollowUntilMovementState, crosshairReselectModeState, routeDistanceMState, cameraIdleSqState, recenterOnStart, locationScope, searchCenterState, walkingOnlyState, waypointLoadErrorState, searchErrorState, uiHandler, carouselItemWidthState, clickGuardMsState, userZoomIntState, poiSheetExpandedState, routeRoadClassSegmentsState, poiListState, poiErrorState, rerouteCountIntState, poiSnapshotMissingState, selectionSnapshotMissingState, compassDegState, followPanResetMsState, searchResultsMarkerScaleState, routeTotalDistanceOriginalMetersState, routeTotalTimeOriginalSecondsState, followTiltState, recenterDebounceJobState, autoZoomOnRouteState, followZoomModeState, lastViewportSigState, autoZoomFixedValueState, remainingTotalDistanceMetersState, remainingTotalTimeSecondsState, nextManeuverState, distanceToNextManeuverState, currentStepIndexIntState, speedKmhState, speedLimitState, arrivedState, laneGuidanceState, voiceGuidanceState, routeGeometryState, headingMarkerDiagUpdateCountIntState)
    }
}
