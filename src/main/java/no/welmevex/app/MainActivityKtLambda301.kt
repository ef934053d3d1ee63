package no.welmevex.app

import androidx.compose.runtime.MutableState
import uniffi.navi.TravelProfile

/** Forwards a travel profile callback to [mainActivityLambda301]. */
class MainActivityKtLambda301(
    val firstState: MutableState<Any?>,
    val secondState: MutableState<Any?>,
    val thirdState: MutableState<Any?>,
    val fourthState: MutableState<Any?>
) : Function1<TravelProfile, Any?> {
    /**
     * The TravelProfile chosen by the caller goes after the four captured states, matching
     * mainActivityLambda301's parameter order; the states share a type, so swaps would compile.
     */
    override fun invoke(profile: TravelProfile): Any? = mainActivityLambda301(
        firstState,
        secondState,
        thirdState,
        fourthState,
        profile
    )

    companion object {
        @JvmStatic
        fun create(
            firstState: MutableState<Any?>,
            secondState: MutableState<Any?>,
            thirdState: MutableState<Any?>,
            fourthState: MutableState<Any?>
        ): MainActivityKtLambda301 = MainActivityKtLambda301(
            firstState,
            secondState,
            thirdState,
            fourthState
        )
    }
}
