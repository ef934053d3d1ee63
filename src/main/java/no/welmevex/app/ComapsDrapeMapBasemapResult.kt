package no.welmevex.app

import androidx.compose.runtime.DisposableEffectResult

internal class ComapsDrapeMapBasemapResult(
    private val backend: ComapsDrape.Backend,
) : DisposableEffectResult {
    /**
     * After disposal, mode changes are no longer delivered to this composition's listener.
     */
    override fun dispose() {
        // Clear the touch hook and mode listener and mark the basemap hidden.
        NaviMapTestHooks.mapViewTouch = null
        backend.setModeListener(null)
        NaviMapTestHooks.drapeBasemapVisible = false
    }
}
