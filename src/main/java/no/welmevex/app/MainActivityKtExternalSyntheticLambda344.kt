package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda344`(
    @JvmField val `f$0`: MutableState<*>
) : Function1<Any?, Any?> {

    /**
     * The argument must be a CampingCardModel or null. Any other type throws ClassCastException
     * here.
     */
    override fun invoke(obj: Any?): Any? {
        return campHereTonightAtCard(`f$0`, obj as CampingCardModel?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda344` {
            return `MainActivityKt$$ExternalSyntheticLambda344`(mutableState)
        }
    }
}
