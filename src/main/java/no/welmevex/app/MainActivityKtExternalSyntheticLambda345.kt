package no.welmevex.app

import androidx.compose.runtime.MutableState

class `MainActivityKt$$ExternalSyntheticLambda345`(
    @JvmField val `f$0`: MutableState<*>
) : Function1<Any?, Any?> {

    /**
     * Null is passed through as is. A value of any type other than CampingCardModel fails this
     * cast.
     */
    override fun invoke(obj: Any?): Any? {
        return undoCampHereTonightAtCard(`f$0`, obj as CampingCardModel?)
    }

    companion object {
        @JvmStatic
        fun create(mutableState: MutableState<*>): `MainActivityKt$$ExternalSyntheticLambda345` {
            return `MainActivityKt$$ExternalSyntheticLambda345`(mutableState)
        }
    }
}
