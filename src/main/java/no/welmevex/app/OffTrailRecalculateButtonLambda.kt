/*
 * Wraps the off-trail dialog's Recalculate button as an object that can be passed around as a
 * Function2: create or the constructor stores each capture in a field of the same position, and
 * when Compose calls invoke with a Composer and an Int, every field is handed to
 * MainActivityKt.composeRecalculateRouteButton. OffTrailDialog takes a Function2 as its
 * recalculate parameter and casts it to a composable for the dialog's confirm button, which is the
 * shape this class fits. Nothing is copied: the atomics, the coordinator and the state holders are
 * the same instances the rest of the screen holds. Of the 52 captures, 9 are non-state objects, 40
 * are MutableState<*>, 2 are MutableIntState and 1 is MutableDoubleState.
 */
package no.welmevex.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * A composable-shaped callback that captures 52 values and forwards them, followed by the Composer
 * and Int, to one MainActivityKt function. Most captured values are MutableState<*>, so a wrong
 * order still compiles.
 */
class OffTrailRecalculateButtonLambda(
    atomicBoolean: AtomicBoolean,
    coroutineScope: CoroutineScope,
    context: Context,
    file: File,
    offRouteCoordinator: OffRouteCoordinator,
    str: String,
    atomicReference: AtomicReference<*>,
    atomicBoolean2: AtomicBoolean,
    managedActivityResultLauncher: ManagedActivityResultLauncher<*, *>,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>,
    mutableState3: MutableState<*>,
    mutableState4: MutableState<*>,
    mutableState5: MutableState<*>,
    mutableState6: MutableState<*>,
    mutableState7: MutableState<*>,
    mutableState8: MutableState<*>,
    mutableIntState: MutableIntState,
    mutableState9: MutableState<*>,
    mutableState10: MutableState<*>,
    mutableState11: MutableState<*>,
    mutableState12: MutableState<*>,
    mutableState13: MutableState<*>,
    mutableState14: MutableState<*>,
    mutableState15: MutableState<*>,
    mutableState16: MutableState<*>,
    mutableState17: MutableState<*>,
    mutableState18: MutableState<*>,
    mutableState19: MutableState<*>,
    mutableState20: MutableState<*>,
    mutableState21: MutableState<*>,
    mutableState22: MutableState<*>,
    mutableState23: MutableState<*>,
    mutableState24: MutableState<*>,
    mutableState25: MutableState<*>,
    mutableState26: MutableState<*>,
    mutableState27: MutableState<*>,
    mutableState28: MutableState<*>,
    mutableState29: MutableState<*>,
    mutableState30: MutableState<*>,
    mutableIntState2: MutableIntState,
    mutableState31: MutableState<*>,
    mutableState32: MutableState<*>,
    mutableDoubleState: MutableDoubleState,
    mutableState33: MutableState<*>,
    mutableState34: MutableState<*>,
    mutableState35: MutableState<*>,
    mutableState36: MutableState<*>,
    mutableState37: MutableState<*>,
    mutableState38: MutableState<*>,
    mutableState39: MutableState<*>,
    mutableState40: MutableState<*>
) : Function2<Any?, Any?, Any?> {
    // Field index is the only link to the target's parameter list. planAbort through createGpxLauncher are the
    // non-state objects and recalculatingRoute onward are the state holders.
    @JvmField
    val planAbort: AtomicBoolean
    // This object launches nothing in the scope itself. Any coroutine the target starts here is
    // cancelled when the scope is cancelled, not when this object is dropped.
    @JvmField
    val scope: CoroutineScope
    // This is a strong reference. As long as this object is reachable, the Context it holds stays
    // reachable too.
    @JvmField
    val context: Context
    // The File is held by reference. Whether it exists is not checked here.
    @JvmField
    val dataDir: File
    // This is a shared instance, so calls the target makes on it change the same off-route counts
    // and cool-down that every other holder of this coordinator sees.
    @JvmField
    val offRouteCoordinator: OffRouteCoordinator
    // This is the only plain immutable value among the captures, so it is fixed when the object is
    // built. A locale change is seen only by a newly created object.
    @JvmField
    val deviceLocaleTag: String
    // The star projection means the element type is not checked here. The target receives whatever
    // object was last set in the reference.
    @JvmField
    val progressTrackerRef: AtomicReference<*>
    // routeNotJoinedRef is a second AtomicBoolean with the same type as planAbort. Swapping them compiles, so keep
    // them in constructor order.
    @JvmField
    val routeNotJoinedRef: AtomicBoolean
    // Both type arguments are star-projected, so input and output types are not checked at this
    // point.
    @JvmField
    val createGpxLauncher: ManagedActivityResultLauncher<*, *>
    // This is the first state holder, at index 10 in the target's parameter list, counting from 1.
    @JvmField
    val recalculatingRoute: MutableState<*>
    @JvmField
    val planningRoute: MutableState<*>
    @JvmField
    val toPoint: MutableState<*>
    @JvmField
    val mapState: MutableState<*>
    @JvmField
    val viaPoints: MutableState<*>
    @JvmField
    val rerouteJob: MutableState<*>
    @JvmField
    val routePlanProgress: MutableState<*>
    // This is at index 17. In the constructor it arrives as mutableState8, because parameter
    // numbering counts only the plain MutableState holders.
    @JvmField
    val status: MutableState<*>
    // This is a MutableIntState, a type distinct from its MutableState<*> neighbours, so swapping
    // it with one of them fails to compile. Swapping it with lastViaToastIndex, the other
    // MutableIntState, would still compile.
    @JvmField
    val routePlanPct: MutableIntState
    @JvmField
    val planIndexingHintVisible: MutableState<*>
    @JvmField
    val profile: MutableState<*>
    @JvmField
    val ecoEnabled: MutableState<*>
    @JvmField
    val avoidMotorways: MutableState<*>
    @JvmField
    val avoidTolls: MutableState<*>
    @JvmField
    val avoidFerries: MutableState<*>
    @JvmField
    val avoidTunnels: MutableState<*>
    @JvmField
    val preferOfficialNetworks: MutableState<*>
    @JvmField
    val preferPilgrimRoutes: MutableState<*>
    @JvmField
    val longTripEnabled: MutableState<*>
    @JvmField
    val stayInCountry: MutableState<*>
    @JvmField
    val fromPoint: MutableState<*>
    @JvmField
    val fromFollowsGps: MutableState<*>
    @JvmField
    val packManeuversJson: MutableState<*>
    @JvmField
    val packSimSamplesJson: MutableState<*>
    @JvmField
    val selectedGeofabrikPath: MutableState<*>
    @JvmField
    val routePlanStats: MutableState<*>
    @JvmField
    val routeSamples: MutableState<*>
    @JvmField
    val schoolPoisJson: MutableState<*>
    @JvmField
    val routeSchoolPoisJson: MutableState<*>
    @JvmField
    val routeManeuvers: MutableState<*>
    // This is at index 40, the last plain MutableState before the second MutableIntState.
    @JvmField
    val showHikingReroutePrompt: MutableState<*>
    // This is at index 41. It is the second of only two MutableIntState captures, so a type
    // mismatch catches its position against everything except routePlanPct.
    @JvmField
    val lastViaToastIndex: MutableIntState
    @JvmField
    val graphFerryEdges: MutableState<*>
    @JvmField
    val driveHud: MutableState<*>
    // This is the only MutableDoubleState, so the compiler rejects it in any other slot.
    @JvmField
    val drivingHoursSinceBreak: MutableDoubleState
    @JvmField
    val pendingGpxExportRouteId: MutableState<*>
    @JvmField
    val savedRoutes: MutableState<*>
    @JvmField
    val pendingGpxExportFileName: MutableState<*>
    @JvmField
    val pendingGpxExportText: MutableState<*>
    @JvmField
    val vehicleLimitsDataAvailable: MutableState<*>
    @JvmField
    val vehicleLimitsMissingLeaves: MutableState<*>
    @JvmField
    val vehicleLimitsPartialLeaves: MutableState<*>
    // This is the last capture, at index 52. The Composer and Int that invoke receives follow it
    // as the target's 53rd and 54th arguments.
    @JvmField
    val heightM: MutableState<*>

    // Every val is assigned exactly once here, and Kotlin requires each to be assigned before use.
    // Dropping a line is therefore a compile error, while swapping two lines of the same type is
    // not.
    init {
        // The atomics and state holders are stored by reference. Each call reads their current
        // values, not the values they had at construction.
        this.planAbort = atomicBoolean
        this.scope = coroutineScope
        this.context = context
        this.dataDir = file
        this.offRouteCoordinator = offRouteCoordinator
        this.deviceLocaleTag = str
        this.progressTrackerRef = atomicReference
        this.routeNotJoinedRef = atomicBoolean2
        this.createGpxLauncher = managedActivityResultLauncher
        this.recalculatingRoute = mutableState
        this.planningRoute = mutableState2
        this.toPoint = mutableState3
        this.mapState = mutableState4
        this.viaPoints = mutableState5
        this.rerouteJob = mutableState6
        this.routePlanProgress = mutableState7
        // Here mutableState8 becomes status, field 17, because mutableIntState sits before
        // mutableState9 in the parameter list.
        this.status = mutableState8
        this.routePlanPct = mutableIntState
        // mutableState9 lands at index 19, not 9: the first nine captures are the non-state
        // objects, and routePlanPct sits at index 18.
        this.planIndexingHintVisible = mutableState9
        this.profile = mutableState10
        this.ecoEnabled = mutableState11
        this.avoidMotorways = mutableState12
        this.avoidTolls = mutableState13
        this.avoidFerries = mutableState14
        this.avoidTunnels = mutableState15
        this.preferOfficialNetworks = mutableState16
        this.preferPilgrimRoutes = mutableState17
        this.longTripEnabled = mutableState18
        this.stayInCountry = mutableState19
        this.fromPoint = mutableState20
        this.fromFollowsGps = mutableState21
        this.packManeuversJson = mutableState22
        this.packSimSamplesJson = mutableState23
        this.selectedGeofabrikPath = mutableState24
        this.routePlanStats = mutableState25
        this.routeSamples = mutableState26
        this.schoolPoisJson = mutableState27
        this.routeSchoolPoisJson = mutableState28
        this.routeManeuvers = mutableState29
        // mutableState30 becomes showHikingReroutePrompt at index 40, the last plain holder before
        // mutableIntState2.
        this.showHikingReroutePrompt = mutableState30
        this.lastViaToastIndex = mutableIntState2
        this.graphFerryEdges = mutableState31
        this.driveHud = mutableState32
        // The single MutableDoubleState sits between mutableState32 and mutableState33, so the
        // numbered names jump around it.
        this.drivingHoursSinceBreak = mutableDoubleState
        this.pendingGpxExportRouteId = mutableState33
        this.savedRoutes = mutableState34
        this.pendingGpxExportFileName = mutableState35
        this.pendingGpxExportText = mutableState36
        this.vehicleLimitsDataAvailable = mutableState37
        this.vehicleLimitsMissingLeaves = mutableState38
        this.vehicleLimitsPartialLeaves = mutableState39
        this.heightM = mutableState40
    }

    // Both casts are nullable, so a null Composer or Int reaches the target as null, while a value
    // of any other type throws ClassCastException before the target runs. The result is whatever
    // the target returns, passed back unchanged.
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // All 52 fields are passed in index order, then the Composer and Int. Adding or removing a
        // capture requires changing the constructor, create, this call and the target together.
        return MainActivityKt.composeRecalculateRouteButton(this.planAbort, this.scope, this.context, this.dataDir, this.offRouteCoordinator, this.deviceLocaleTag, this.progressTrackerRef, this.routeNotJoinedRef, this.createGpxLauncher, this.recalculatingRoute, this.planningRoute, this.toPoint, this.mapState, this.viaPoints, this.rerouteJob, this.routePlanProgress, this.status, this.routePlanPct, this.planIndexingHintVisible, this.profile, this.ecoEnabled, this.avoidMotorways, this.avoidTolls, this.avoidFerries, this.avoidTunnels, this.preferOfficialNetworks, this.preferPilgrimRoutes, this.longTripEnabled, this.stayInCountry, this.fromPoint, this.fromFollowsGps, this.packManeuversJson, this.packSimSamplesJson, this.selectedGeofabrikPath, this.routePlanStats, this.routeSamples, this.schoolPoisJson, this.routeSchoolPoisJson, this.routeManeuvers, this.showHikingReroutePrompt, this.lastViaToastIndex, this.graphFerryEdges, this.driveHud, this.drivingHoursSinceBreak, this.pendingGpxExportRouteId, this.savedRoutes, this.pendingGpxExportFileName, this.pendingGpxExportText, this.vehicleLimitsDataAvailable, this.vehicleLimitsMissingLeaves, this.vehicleLimitsPartialLeaves, this.heightM, obj as Composer?, obj2 as Int?)
    }

    // With @JvmStatic, Java callers can call create on the class directly, without going through
    // Companion. Each call builds a new instance, so nothing is cached or shared between calls.
    companion object {
        /**
         * Takes exactly the constructor's parameters in the same order and forwards them
         * unchanged.
         */
        @JvmStatic
        fun create(
            atomicBoolean: AtomicBoolean,
            coroutineScope: CoroutineScope,
            context: Context,
            file: File,
            offRouteCoordinator: OffRouteCoordinator,
            str: String,
            atomicReference: AtomicReference<*>,
            atomicBoolean2: AtomicBoolean,
            managedActivityResultLauncher: ManagedActivityResultLauncher<*, *>,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>,
            mutableState5: MutableState<*>,
            mutableState6: MutableState<*>,
            mutableState7: MutableState<*>,
            mutableState8: MutableState<*>,
            mutableIntState: MutableIntState,
            mutableState9: MutableState<*>,
            mutableState10: MutableState<*>,
            mutableState11: MutableState<*>,
            mutableState12: MutableState<*>,
            mutableState13: MutableState<*>,
            mutableState14: MutableState<*>,
            mutableState15: MutableState<*>,
            mutableState16: MutableState<*>,
            mutableState17: MutableState<*>,
            mutableState18: MutableState<*>,
            mutableState19: MutableState<*>,
            mutableState20: MutableState<*>,
            mutableState21: MutableState<*>,
            mutableState22: MutableState<*>,
            mutableState23: MutableState<*>,
            mutableState24: MutableState<*>,
            mutableState25: MutableState<*>,
            mutableState26: MutableState<*>,
            mutableState27: MutableState<*>,
            mutableState28: MutableState<*>,
            mutableState29: MutableState<*>,
            mutableState30: MutableState<*>,
            mutableIntState2: MutableIntState,
            mutableState31: MutableState<*>,
            mutableState32: MutableState<*>,
            mutableDoubleState: MutableDoubleState,
            mutableState33: MutableState<*>,
            mutableState34: MutableState<*>,
            mutableState35: MutableState<*>,
            mutableState36: MutableState<*>,
            mutableState37: MutableState<*>,
            mutableState38: MutableState<*>,
            mutableState39: MutableState<*>,
            mutableState40: MutableState<*>
        ): OffTrailRecalculateButtonLambda {
            // Arguments here are positional, not named, so create's parameter names do nothing to
            // keep its order in line with the constructor's.
            return OffTrailRecalculateButtonLambda(atomicBoolean, coroutineScope, context, file,
                offRouteCoordinator, str, atomicReference, atomicBoolean2, managedActivityResultLauncher,
                mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6,
                mutableState7, mutableState8, mutableIntState, mutableState9, mutableState10, mutableState11,
                mutableState12, mutableState13, mutableState14, mutableState15, mutableState16, mutableState17,
                mutableState18, mutableState19, mutableState20, mutableState21, mutableState22, mutableState23,
                mutableState24, mutableState25, mutableState26, mutableState27, mutableState28, mutableState29,
                mutableState30, mutableIntState2, mutableState31, mutableState32, mutableDoubleState,
                mutableState33, mutableState34, mutableState35, mutableState36, mutableState37, mutableState38,
                mutableState39, mutableState40)
        }
    }
}
