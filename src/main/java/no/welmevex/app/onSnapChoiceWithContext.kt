package no.welmevex.app

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * "Route to this point" in the snap dialog (ConfirmSnapToRoadLambda): the end that was off the road
 * ([fromState] or [toState], by the offer's role) moves to the road point the preview showed, and
 * [planRequest] counts up so that the screen plans the route again. [context] gives the log line
 * the preview dialog's title.
 */
fun onSnapChoiceWithContext(
    flow: SnapChoiceFlow,
    snapState: MutableState<*>,
    context: Context,
    fromState: MutableState<*>,
    toState: MutableState<*>,
    planRequest: MutableIntState,
) {
    val offer = flow.confirm()
    @Suppress("UNCHECKED_CAST")
    (snapState as MutableState<SnapChoiceFlow.State>).value = flow.state
    if (offer == null) return
    @Suppress("UNCHECKED_CAST")
    val end = (if (offer.role == NotOnRoadRole.END) toState else fromState) as MutableState<Waypoint?>
    end.value = end.value?.copy(lat = offer.snapLat, lon = offer.snapLon)
    Log.i("NaviSnap", "${context.getString(R.string.dialog_nearest_road_title)} ${offer.role}: snapped to ${offer.snapLat},${offer.snapLon}")
    planRequest.intValue++
}
