/*
 * Wraps one state holder as a one-argument function that feeds updatePlanetPmtilesUrlFromField.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class PlanetPmtilesUrlEditLambda(
    @JvmField val planetUrl: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // Null passes through, but any non-String argument throws ClassCastException here.
        return updatePlanetPmtilesUrlFromField(planetUrl, obj as String?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): PlanetPmtilesUrlEditLambda {
            return PlanetPmtilesUrlEditLambda(mutableState)
        }
    }
}
