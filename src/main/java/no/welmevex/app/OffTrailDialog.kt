package no.welmevex.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * The off-trail prompt on foot ([showHikingReroutePrompt], set by the guidance loop when the
 * position left the route): Recalculate answers the prompt for the hook poller, which plans again
 * from the position with the screen's route states; Keep route keeps it and waits until the
 * position is back on it (the Keep route button is the screen's lambda class for it).
 */
@Composable
fun OffTrailDialog(
    showHikingReroutePrompt: MutableState<Boolean>,
    offRouteCoordinator: OffRouteCoordinator,
    status: MutableState<String>,
) {
    if (!showHikingReroutePrompt.value) return
    val labels = `ComposableSingletons$MainActivityKt`
    @Suppress("UNCHECKED_CAST")
    AlertDialog(
        onDismissRequest = {},
        title = labels.`lambda$-1883290536`,
        text = labels.`lambda$469498295`,
        confirmButton = {
            TextButton(
                onClick = { NaviMapTestHooks.requestHikingRerouteAnswer = true },
                modifier = Modifier.testTag("off_trail_recalculate"),
                content = labels.`lambda$686721855`,
            )
        },
        dismissButton =
            `MainActivityKt$$ExternalSyntheticLambda17`.create(offRouteCoordinator, showHikingReroutePrompt, status)
                as @Composable () -> Unit,
    )
}
