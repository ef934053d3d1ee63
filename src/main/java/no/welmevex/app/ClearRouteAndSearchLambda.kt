/*
 * Packages a route-and-search reset as a no-argument callback. A Boolean, a Context and ten state
 * holders are captured at construction and handed together to clearRouteAndSearch on each invoke,
 * and its result is returned. The states are typed MutableState<*>, so this class neither reads
 * nor writes them itself.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class ClearRouteAndSearchLambda(
    private val autoRerouteEnabledNow: Boolean,
    private val context: Context,
    private val lastRerouteTriggerMsState: MutableState<*>,
    private val searchResultsState: MutableState<*>,
    private val poiErrorState: MutableState<*>,
    private val searchErrorState: MutableState<*>,
    private val poiListState: MutableState<*>,
    private val selectedResultState: MutableState<*>,
    private val routeDeparturePointState: MutableState<*>,
    private val waypointLoadErrorState: MutableState<*>,
    private val routeWpOriginal: MutableState<*>,
    private val routeWpPoints: MutableState<*>,
) : Function0<Any> {
    /**
     * All inputs are captured, so this takes no argument. autoRerouteEnabledNow is a Boolean
     * copied when this object is built. clearRouteAndSearch therefore sees the setting as it was
     * at construction, not at the moment of the call.
     */
    override fun invoke(): Any {
        // The arguments are positional and ten of them share the type MutableState<*>, so swapping
        // two still compiles. The order here must match clearRouteAndSearch's parameters and the
        // constructor's.
        return clearRouteAndSearch(autoRerouteEnabledNow, context, lastRerouteTriggerMsState, searchResultsState, poiErrorState, searchErrorState, poiListState, selectedResultState, routeDeparturePointState, waypointLoadErrorState, routeWpOriginal, routeWpPoints)
    }

    companion object {
        @JvmStatic
        fun create(
            autoRerouteEnabledNow: Boolean,
            context: Context,
            lastRerouteTriggerMsState: MutableState<*>,
            searchResultsState: MutableState<*>,
            poiErrorState: MutableState<*>,
            searchErrorState: MutableState<*>,
            poiListState: MutableState<*>,
            selectedResultState: MutableState<*>,
            routeDeparturePointState: MutableState<*>,
            waypointLoadErrorState: MutableState<*>,
            routeWpOriginal: MutableState<*>,
            routeWpPoints: MutableState<*>,
        ): ClearRouteAndSearchLambda = ClearRouteAndSearchLambda(autoRerouteEnabledNow, context, lastRerouteTriggerMsState, searchResultsState, poiErrorState, searchErrorState, poiListState, selectedResultState, routeDeparturePointState, waypointLoadErrorState, routeWpOriginal, routeWpPoints)
    }
}
