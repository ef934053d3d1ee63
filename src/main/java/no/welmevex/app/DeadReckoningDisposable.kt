/*
 * Stops the dead-reckoning controller when the effect leaves composition. It swaps its output
 * callback for a no-op so later output goes nowhere, and clears its five test hooks.
 */
package no.welmevex.app

import androidx.compose.runtime.DisposableEffectResult

class DeadReckoningDisposable(
    private val deadReckoning: DeadReckoningController,
) : DisposableEffectResult {
    override fun dispose() {
        deadReckoning.stop()
        deadReckoning.onOutput = { }
        NaviMapTestHooks.deadReckoningInject = null
        NaviMapTestHooks.deadReckoningNotifyLost = null
        NaviMapTestHooks.deadReckoningInjectGps = null
        NaviMapTestHooks.deadReckoningReset = null
        NaviMapTestHooks.deadReckoningSuspendHardware = null
    }
}
