package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The drive settings' Close button ([DriveSettingsCloseLambda]): closes the panel. */
fun closeDriveSettings(state: MutableState<Any?>): Any? {
    state.value = false
    return null
}
