/*
 * Draws a small weather chip whose text comes from a JSON answer returned by weatherRefreshRaw.
 * refresh picks a position from the shared map state, fetches on the IO dispatcher in the
 * composition's coroutine scope, and then replaces the whole WeatherHudState. A LaunchedEffect
 * waits until some position is known and calls refresh once, and the Refresh button calls it again
 * whenever it is tapped.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The weather chip over the map while the weather overlay is on: the temperature and sky at the
 * GPS position (else the camera's target), or why there is none, with Refresh, which fetches the
 * forecast again through [weatherRefreshRaw]. It fetches once by itself, for the first position
 * known (a GPS fix or the camera's target), not for 0,0 before either is.
 */
@Composable
fun WeatherHudChip(dataDir: File, mapState: MutableState<MapRouteState>, modifier: Modifier = Modifier) {
    // Holds the last parsed answer; each refresh replaces it whole rather than merging fields.
    val weather = remember { mutableStateOf(WeatherHudState()) }
    val scope = rememberCoroutineScope()
    fun refresh() {
        val map = mapState.value
        // GPS wins unless both of its coordinates are exactly zero. With gpsLat 0.0, gpsLon 0.0
        // and a camera at 59.9, 10.7, the fetch asks for 59.9, 10.7; with no camera position
        // either, it asks for 0,0.
        val (lat, lon) = if (map.gpsLat != 0.0 || map.gpsLon != 0.0) map.gpsLat to map.gpsLon else (map.cameraLat ?: 0.0) to (map.cameraLon ?: 0.0)
        scope.launch {
            // A throw from the fetch or an unparsable answer becomes an empty JSONObject. The chip
            // then reads as not active with blank fields, and the coroutine does not fail.
            val answer = runCatching { JSONObject(withContext(Dispatchers.IO) { weatherRefreshRaw(dataDir, lat, lon) }) }.getOrElse { JSONObject() }
            // Missing keys fall back to the opt defaults: a NaN temperature and zero or negative
            // times become null, and providerDiag takes "error" when it is non-empty, else
            // "provider".
            weather.value =
                WeatherHudState(
                    active = answer.optBoolean("ok"),
                    iconSlug = answer.optString("icon"),
                    tempC = answer.optDouble("temp_c").takeIf { it.isFinite() },
                    summary = answer.optString("summary"),
                    fetchedAtUnix = answer.optLong("fetched_at_unix").takeIf { it > 0 },
                    nextFetchUnix = answer.optLong("next_fetch_unix").takeIf { it > 0 },
                    providerDiag = answer.optString("error").ifEmpty { answer.optString("provider") },
                )
        }
    }
    LaunchedEffect(Unit) {
        // first { it } suspends until a GPS coordinate is non-zero or the camera latitude is set,
        // then returns, so refresh runs only once for this effect.
        snapshotFlow { mapState.value.run { gpsLat != 0.0 || gpsLon != 0.0 || cameraLat != null } }.first { it }
        refresh()
    }
    Surface(modifier = modifier.testTag("weather_chip"), shape = MaterialTheme.shapes.medium, tonalElevation = 3.dp) {
        Row(modifier = Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            val w = weather.value
            // When the answer is not active, the text is the diagnostic string. When it is active,
            // 12.4 and "Cloudy" format as "12°C Cloudy", and a missing temperature prints NaN.
            Text(
                text = if (w.active) String.format(Locale.getDefault(), "%.0f°C %s", w.tempC ?: Double.NaN, w.summary) else w.providerDiag,
                modifier = Modifier.testTag("weather_chip_text"),
            )
            // Each tap launches a separate fetch. Overlapping fetches are not merged, so whichever
            // finishes last sets the chip.
            TextButton(onClick = { refresh() }, modifier = Modifier.testTag("weather_refresh"), content = refreshButtonContent)
        }
    }
}
