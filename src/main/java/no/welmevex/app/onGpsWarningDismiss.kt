package no.welmevex.app

import androidx.compose.runtime.MutableState

/** "Not now" on the GPS warning (GpsWarningDismissLambda): the warning closes and nothing else happens. */
fun onGpsWarningDismiss(gpsWarningState: MutableState<*>) {
    @Suppress("UNCHECKED_CAST")
    (gpsWarningState as MutableState<Boolean?>).value = null
}
