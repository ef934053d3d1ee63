/*
 * Undoes a location-backed dead-reckoning effect. It unregisters the GPS listener first, then
 * stops the controller, empties its output callback and clears the test hooks.
 */
package no.welmevex.app

import android.location.LocationListener
import android.location.LocationManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class DeadReckoningLocationDisposable(
    private val thisDisposableEffect: DisposableEffectScope,
    private val deadReckoning: DeadReckoningController,
    private val locationManager: LocationManager,
    private val listener: LocationListener,
) : DisposableEffectResult {
    override fun dispose() {
            // Any failure from removeUpdates is swallowed so the controller is still stopped and
            // every hook is cleared afterwards.
            try {
                locationManager.removeUpdates(listener)
            } catch (_: Throwable) { }
            deadReckoning.stop()
            deadReckoning.onOutput = { }
            NaviMapTestHooks.deadReckoningInject = null
            NaviMapTestHooks.deadReckoningNotifyLost = null
            NaviMapTestHooks.deadReckoningInjectGps = null
            NaviMapTestHooks.deadReckoningReset = null
            NaviMapTestHooks.deadReckoningSuspendHardware = null
        }
}
