/*
 * One shared stateless instance whose pointer block returns immediately, leaving all events
 * unhandled.
 */
package no.welmevex.app

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Pointer-input handler that does nothing.
internal object NoOpPointerInputHandler3 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = Unit
}
