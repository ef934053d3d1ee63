/*
 * Holds a pending map mark and two state holders as a no-argument function; invoking it passes
 * them to startNamingMarkedPlace and returns that result unchanged.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class OpenPlaceNameFieldLambda(
    @JvmField val mark: MapMarkPending,
    @JvmField val placeName: MutableState<*>,
    @JvmField val namingPlace: MutableState<*>
) : Function0<Any?> {

    override fun invoke(): Any? {
        return startNamingMarkedPlace(mark, placeName, namingPlace)
    }

    companion object {
        @JvmStatic
        fun create(
            mapMarkPending: MapMarkPending,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>
        ): OpenPlaceNameFieldLambda {
            // Arguments reach the constructor in the same order.
            return OpenPlaceNameFieldLambda(mapMarkPending, mutableState, mutableState2)
        }
    }
}
