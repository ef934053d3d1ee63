/*
 * Each call passes the three captured state holders, followed by the switch value, to
 * setEcoRoutingEnabled and returns whatever it returns; create only calls the constructor.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [setEcoRoutingEnabled]. */
class EcoRoutingSwitchLambda(
    val profileState: MutableState<Any?>,
    val ecoEnabledState: MutableState<Any?>,
    val driveHudState: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * The holders keep the order they were captured in, with the value last, matching the callee's
     * parameter order.
     */
    override fun invoke(value: Boolean): Any? = setEcoRoutingEnabled(
        profileState,
        ecoEnabledState,
        driveHudState,
        value
    )

    companion object {
        @JvmStatic
        fun create(
            profileState: MutableState<Any?>,
            ecoEnabledState: MutableState<Any?>,
            driveHudState: MutableState<Any?>
        ): EcoRoutingSwitchLambda = EcoRoutingSwitchLambda(profileState, ecoEnabledState, driveHudState)
    }
}
