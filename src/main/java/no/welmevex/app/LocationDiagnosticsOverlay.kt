/*
 * Shows a two-line text panel with the latest LocationDiagnostics overlay snapshot, refreshed by
 * polling every 500 ms. The first line shows accuracy, satellites used/in view and position
 * source. The second shows standstill, snap index, along distance and route status.
 */
package no.welmevex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.roundToInt

@Composable
fun LocationDiagnosticsOverlay() {
    // Starts from the current snapshot, so the panel has content before the first poll completes.
    val snap = remember { mutableStateOf(LocationDiagnostics.overlay()) }
    // LaunchedEffect(Unit) starts the loop once per composition and cancels it when the overlay
    // leaves, which ends the while loop.
    LaunchedEffect(Unit) {
        while (isActive) {
            snap.value = LocationDiagnostics.overlay()
            delay(500)
        }
    }
    Column(
        modifier = Modifier
            .padding(8.dp)
            .background(Color.Black.copy(alpha = 0.65f))
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .testTag("location_diag_overlay"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "acc ${snap.value.accuracyM?.let { "${it.roundToInt()} m" } ?: "--"}  " +
                "sat ${if (snap.value.satsUsed < 0) "--/--" else "${snap.value.satsUsed}/${snap.value.satsInView}"}  " +
                "src ${snap.value.source.ifBlank { "--" }}",
            color = Color.White,
        )
        Text(
            "standstill ${snap.value.standstill}  snap ${snap.value.snapIndex}  " +
                "along ${if (snap.value.alongM.isFinite()) "${snap.value.alongM.roundToInt()} m" else "--"}  " +
                if (!snap.value.hasSample) "no route snap" else if (snap.value.offRoute) "OFF ROUTE" else "on route",
            color = Color.White,
        )
    }
}
