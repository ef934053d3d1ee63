/*
 * Captures a box scope and three state holders so they can be called later as a two-argument
 * function; each call forwards all four captures, with the supplied Composer and Int, to
 * selectedResultCardContent.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Kompilert Compose-lambda (artefakt)
class SelectedResultCardContentLambda(
    private val boxScope: BoxScope,
    private val selectedResultState: MutableState<*>,
    private val carouselItemWidthState: MutableIntState,
    private val routeDeparturePointState: MutableState<*>,
) : Function2<Composer, Int, Any> {
    /**
     * Both arguments go through unchanged after the captures, and the helper's result is returned
     * as is.
     */
    override fun invoke(p1: Composer, p2: Int): Any {
        return selectedResultCardContent(boxScope, selectedResultState, carouselItemWidthState, routeDeparturePointState, p1, p2)
    }

    /**
     * The static factory only calls the constructor with the same four values.
     */
    companion object {
        @JvmStatic
        fun create(
            boxScope: BoxScope,
            selectedResultState: MutableState<*>,
            carouselItemWidthState: MutableIntState,
            routeDeparturePointState: MutableState<*>,
        ): SelectedResultCardContentLambda = SelectedResultCardContentLambda(boxScope, selectedResultState, carouselItemWidthState, routeDeparturePointState)
    }
}
