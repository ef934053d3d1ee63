package no.welmevex.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.TravelProfile

/**
 * "Route to nearest road" in the snap dialog (RequestSnapToRoadLambda): moves [flow] from NotOnRoad to
 * RequestingSnap, shows that in [snapState] and looks up the nearest road for the failed end in
 * [scope], with the travel profile in [profileState] choosing which roads count.
 */
fun launchSnapChoice(flow: SnapChoiceFlow, scope: CoroutineScope, snapState: MutableState<*>, profileState: MutableState<*>) {
    @Suppress("UNCHECKED_CAST")
    val state = snapState as MutableState<SnapChoiceFlow.State>
    @Suppress("UNCHECKED_CAST")
    val profile = profileState as MutableState<TravelProfile>
    val lookup = flow.requestSnap() ?: return
    state.value = lookup
    val code = if (lookup.role == NotOnRoadRole.END) FfiComapsRouteCode.END_NOT_ON_ROAD else FfiComapsRouteCode.START_NOT_ON_ROAD
    scope.launch { requestSnap(flow, code, lookup, profile, state) }
}
