package no.welmevex.app

import androidx.compose.runtime.MutableState
import uniffi.navi.TravelProfile

/** Forwards a travel profile callback to [chooseTravelProfile]. */
class TravelProfileChoiceLambda(
    val profileState: MutableState<Any?>,
    val ecoEnabledState: MutableState<Any?>,
    val driveHudState: MutableState<Any?>,
    val statusState: MutableState<Any?>
) : Function1<TravelProfile, Any?> {
    /**
     * The TravelProfile chosen by the caller goes after the four captured states, matching
     * chooseTravelProfile's parameter order; the states share a type, so swaps would compile.
     */
    override fun invoke(profile: TravelProfile): Any? = chooseTravelProfile(
        profileState,
        ecoEnabledState,
        driveHudState,
        statusState,
        profile
    )

    companion object {
        @JvmStatic
        fun create(
            profileState: MutableState<Any?>,
            ecoEnabledState: MutableState<Any?>,
            driveHudState: MutableState<Any?>,
            statusState: MutableState<Any?>
        ): TravelProfileChoiceLambda = TravelProfileChoiceLambda(
            profileState,
            ecoEnabledState,
            driveHudState,
            statusState
        )
    }
}
