/*
 * Stops long-trip pack storage watching when the effect is disposed.
 */
package no.welmevex.app

import androidx.compose.runtime.DisposableEffectResult

class LongTripWatchDisposable : DisposableEffectResult {
    override fun dispose() {
        LongTripPackStorage.stopWatching()
    }
}
