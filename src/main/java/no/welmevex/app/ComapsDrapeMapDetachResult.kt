/*
 * Detaches the backend from the lifecycle owner when the Compose effect is disposed.
 */
package no.welmevex.app

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleOwner

internal class ComapsDrapeMapDetachResult(
    private val backend: ComapsDrape.Backend,
    private val owner: LifecycleOwner,
) : DisposableEffectResult {
    override fun dispose() { backend.detachLifecycle(owner) }
}
