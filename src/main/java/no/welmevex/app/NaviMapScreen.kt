package no.welmevex.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * The app's one screen: the map fills it, and the search field and the route planner rows float
 * over its top edge. MainActivity composes it once MapLibre is set up, and hands it
 * [uiRevision], the count of configuration changes (locale, layout direction) the activity has
 * handled itself, so that the screen recomposes after each.
 *
 * The states below are the screen's own and live as long as the screen; the search field and
 * the planner rows share them, as the test-hook poller does.
 */
@Composable
fun NaviMapScreen(uiRevision: Int) {
    val query = remember { mutableStateOf("") }
    val searchTarget = remember { mutableStateOf(SearchTarget.To) }
    val fromPoint = remember { mutableStateOf<Waypoint?>(null) }
    val viaPoints = remember { mutableStateOf<List<Waypoint>>(emptyList()) }
    val toPoint = remember { mutableStateOf<Waypoint?>(null) }
    val status = remember { mutableStateOf("") }
    Box(modifier = Modifier.fillMaxSize().testTag("navi_map_screen")) {
        NaviMapLibreView(modifier = Modifier.fillMaxSize())
        Surface(
            modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth().padding(8.dp),
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 3.dp,
            shadowElevation = 3.dp,
        ) {
            Column(modifier = Modifier.padding(8.dp)) {
                NaviSearchField(query = query, searchTarget = searchTarget, viaCount = viaPoints.value.size)
                NaviPlannerRows(fromPoint = fromPoint, viaPoints = viaPoints, toPoint = toPoint)
                if (status.value.isNotEmpty()) {
                    Text(text = status.value, modifier = Modifier.testTag("map_status"))
                }
            }
        }
    }
}
