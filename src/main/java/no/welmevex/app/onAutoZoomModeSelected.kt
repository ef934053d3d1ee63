package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * The map settings' auto-zoom choice ([AutoZoomModeSelectedLambda]): [autoZoomModeState] is the
 * screen's HUD state; [mode] "moving" zooms while moving, any other mode ("off") turns it off.
 * The choice is saved for the next start.
 */
fun onAutoZoomModeSelected(context: Context, autoZoomModeState: MutableState<*>, mode: String): Any {
    @Suppress("UNCHECKED_CAST")
    val driveHud = autoZoomModeState as MutableState<DriveHudState>
    val moving = mode == "moving"
    driveHud.value = driveHud.value.copy(autoZoomWhileMoving = moving)
    MapHudPrefs.saveAutoZoomWhileMoving(context, moving)
    return Unit
}
