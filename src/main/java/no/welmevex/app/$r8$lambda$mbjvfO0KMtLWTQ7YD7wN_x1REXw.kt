package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Tools → Clear debug GPS (ExternalSyntheticLambda333): drops the held debug position so live
 * GPS moves the puck again, and clears the panel's held line.
 */
@Suppress("UNCHECKED_CAST")
fun `$r8$lambda$mbjvfO0KMtLWTQ7YD7wN_x1REXw`(debugGpsHeld: MutableState<*>): Any? {
    NaviMapTestHooks.clearDebugGpsInject()
    (debugGpsHeld as MutableState<String?>).value = null
    return Unit
}
