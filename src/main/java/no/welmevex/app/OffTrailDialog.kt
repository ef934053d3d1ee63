package no.welmevex.app

import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The off-trail prompt on foot ([showHikingReroutePrompt], set by the guidance loop when the
 * position left the route): [recalculate], the Recalculate button, plans again from the position
 * with the screen's route states; Keep route keeps it and waits until the position is back on it.
 * Both buttons are the screen's lambda classes for them.
 */
@Composable
fun OffTrailDialog(
    showHikingReroutePrompt: MutableState<Boolean>,
    offRouteCoordinator: OffRouteCoordinator,
    status: MutableState<String>,
    recalculate: Function2<Any?, Any?, Any?>,
) {
    if (!showHikingReroutePrompt.value) return
    val labels = MainActivityLabels
    @Suppress("UNCHECKED_CAST")
    AlertDialog(
        onDismissRequest = {},
        title = labels.offTrailTitle,
        text = labels.offTrailBody,
        confirmButton = recalculate as @Composable () -> Unit,
        dismissButton =
            OffTrailKeepRouteButtonLambda.create(offRouteCoordinator, showHikingReroutePrompt, status)
                as @Composable () -> Unit,
    )
}
