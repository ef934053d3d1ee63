/*
 * Kept as a single stateless object, so every use shares one handler that handles no events.
 */
package no.welmevex.app

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Pointer-input handler that does nothing.
internal object NoOpPointerInputHandler2 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = Unit
}
