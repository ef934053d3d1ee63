/*
 * An untyped callback that hands its argument, as a CampingCardModel, with sections to
 * undoCampHereTonightAtCard.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class UndoCampHereTonightLambda(
    @JvmField val sections: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // Null passes the cast; a value of any other type throws ClassCastException.
        return undoCampHereTonightAtCard(sections, obj as CampingCardModel?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): UndoCampHereTonightLambda {
            return UndoCampHereTonightLambda(mutableState)
        }
    }
}
