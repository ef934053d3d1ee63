/*
 * Adapts a one-argument callback to campHereTonightAtCard on the captured sections state.
 * CampingSuggestionDialog builds it over its sections map for its cards' camp-here callback, and a
 * non-null argument that isn't a CampingCardModel fails the cast.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

class CampHereTonightLambda(
    @JvmField val sections: MutableState<*>
) : Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        return campHereTonightAtCard(sections, obj as CampingCardModel?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): CampHereTonightLambda {
            return CampHereTonightLambda(mutableState)
        }
    }
}
