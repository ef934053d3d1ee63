package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * "Enable" on the GPS warning (GpsWarningConfirmLambda): the warning closes with the choice to fix
 * it ([gpsWarningState] false), and the screen opens the settings that turn location on or allow
 * it for the app.
 */
fun onGpsWarningConfirm(gpsWarningState: MutableState<*>) {
    @Suppress("UNCHECKED_CAST")
    (gpsWarningState as MutableState<Boolean?>).value = false
}
