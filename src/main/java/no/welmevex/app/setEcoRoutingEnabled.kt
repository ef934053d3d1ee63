package no.welmevex.app

import androidx.compose.runtime.MutableState
import uniffi.navi.TravelProfile
import uniffi.navi.ecoModeToggleable

/**
 * The drive settings' eco routing switch ([EcoRoutingSwitchLambda]): the screen's profile, eco
 * and HUD states. A profile whose eco mode is not toggleable keeps its eco setting (the switch
 * shows it as locked).
 */
@Suppress("UNCHECKED_CAST")
fun setEcoRoutingEnabled(
    profileState: MutableState<Any?>,
    ecoState: MutableState<Any?>,
    hudState: MutableState<Any?>,
    enabled: Boolean,
): Any? {
    if (!ecoModeToggleable(profileState.value as TravelProfile)) return null
    ecoState.value = enabled
    val driveHud = hudState as MutableState<DriveHudState>
    driveHud.value = driveHud.value.copy(ecoActive = enabled)
    return null
}
