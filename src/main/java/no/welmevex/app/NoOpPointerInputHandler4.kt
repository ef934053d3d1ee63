/*
 * Stateless singleton; its invoke body ends at once, so no pointer events are awaited.
 */
package no.welmevex.app

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Pointer-input handler that does nothing.
internal object NoOpPointerInputHandler4 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = Unit
}
