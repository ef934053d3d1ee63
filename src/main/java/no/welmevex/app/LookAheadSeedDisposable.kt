package no.welmevex.app

import androidx.compose.runtime.DisposableEffectResult

/** Unregisters the look-ahead seed listener when the effect leaves composition. */
class LookAheadSeedDisposable(private val listener: (Any?) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        // Unregisters exactly the listener captured at construction.
        MwmProductionPlanner.removeLookAheadSeedListener(listener)
    }
}
