package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * "Set as destination" in the long-press sheet and To in the saved places panel: the marked
 * place becomes the route's destination and the long-press sheet closes.
 * Target of SetMarkAsDestinationLambda.
 */
internal fun setMarkedPlaceAsDestination(
    mark: MapMarkPending,
    searchTarget: MutableState<*>,
    fromPoint: MutableState<*>,
    fromFollowsGps: MutableState<*>,
    toPoint: MutableState<*>,
    viaPoints: MutableState<*>,
    status: MutableState<*>,
    mapState: MutableState<*>,
    hits: MutableState<*>,
    query: MutableState<*>,
    mapMarkPending: MutableState<*>,
) = applyMarkAsWaypoint(
    mark, SearchTarget.To, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query,
    mapMarkPending,
)
