package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Via in the saved places panel: the place becomes the route's next via point (the sheet has
 * no via button).
 * Target of SetMarkAsViaLambda.
 */
internal fun setMarkedPlaceAsVia(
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
    mark, SearchTarget.Via, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query,
    mapMarkPending,
)
