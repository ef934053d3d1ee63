package no.welmevex.app

import androidx.compose.runtime.MutableState
import uniffi.navi.TravelProfile
import uniffi.navi.ecoModeDefault

/**
 * The drive settings' profile choice ([TravelProfileChoiceLambda]): the screen's profile, eco and
 * HUD states and its status line. The chosen profile is planned with from now on, and eco
 * routing falls back to the profile's default, as the profile hook does.
 */
@Suppress("UNCHECKED_CAST")
fun chooseTravelProfile(
    profileState: MutableState<Any?>,
    ecoState: MutableState<Any?>,
    hudState: MutableState<Any?>,
    statusState: MutableState<Any?>,
    profile: TravelProfile,
): Any? {
    profileState.value = profile
    val eco = ecoModeDefault(profile)
    ecoState.value = eco
    val driveHud = hudState as MutableState<DriveHudState>
    driveHud.value = driveHud.value.copy(ecoActive = eco)
    statusState.value = "Profile: ${profile.name.lowercase()}"
    return null
}
