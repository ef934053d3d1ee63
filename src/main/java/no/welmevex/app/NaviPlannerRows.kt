package no.welmevex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/**
 * The route's waypoints as rows: From, each Via, To, with the name of the place set or "Not set",
 * and a button that clears the start, the destination or all via points.
 */
@Composable
fun NaviPlannerRows(
    fromPoint: MutableState<Waypoint?>,
    viaPoints: MutableState<List<Waypoint>>,
    toPoint: MutableState<Waypoint?>,
) {
    NaviPlannerRow(
        label = stringResource(R.string.waypoint_from),
        name = fromPoint.value?.name,
        tag = "planner_from",
        clearLabel = stringResource(R.string.action_clear_from),
        onClear = { fromPoint.value = null },
    )
    viaPoints.value.forEachIndexed { i, via ->
        NaviPlannerRow(
            label = "${stringResource(R.string.waypoint_via)} ${i + 1}",
            name = via.name,
            tag = "planner_via_$i",
            clearLabel = if (i == viaPoints.value.lastIndex) stringResource(R.string.action_clear_all_vias) else null,
            onClear = { viaPoints.value = emptyList() },
        )
    }
    NaviPlannerRow(
        label = stringResource(R.string.waypoint_to),
        name = toPoint.value?.name,
        tag = "planner_to",
        clearLabel = stringResource(R.string.action_clear_to),
        onClear = { toPoint.value = null },
    )
}
