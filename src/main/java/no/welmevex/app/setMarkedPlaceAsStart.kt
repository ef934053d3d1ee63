package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * "Set as start" in the long-press sheet and From in the saved places panel: the marked place
 * becomes the route's start and the long-press sheet closes.
 * Target of SetMarkAsStartLambda.
 */
internal fun setMarkedPlaceAsStart(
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
    mark, SearchTarget.From, searchTarget, fromPoint, fromFollowsGps, toPoint, viaPoints, status, mapState, hits, query,
    mapMarkPending,
)
