package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [mainActivityLambda302]. */
class MainActivityKtLambda302(
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
    val thirdState: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * Three same-typed states, then the Boolean; keep positions aligned with the constructor,
     * since a swap among the states still compiles.
     */
    override fun invoke(value: Boolean): Any? = mainActivityLambda302(
        firstState,
        secondState,
        thirdState,
        value
    )

    companion object {
        @JvmStatic
        fun create(
            firstState: MutableState<Any?>,
            secondState: MutableState<Any?>,
            thirdState: MutableState<Any?>
        ): MainActivityKtLambda302 = MainActivityKtLambda302(firstState, secondState, thirdState)
    }
}
