/*
 * Wraps one state holder as a no-argument callback that passes it to closeSavedPlacesPanel on each
 * call; create builds one for Java callers.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class CloseSavedPlacesPanelLambda(
    @JvmField val showSavedPlaces: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return closeSavedPlacesPanel(showSavedPlaces)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): CloseSavedPlacesPanelLambda {
            return CloseSavedPlacesPanelLambda(mutableState)
        }
    }
}
