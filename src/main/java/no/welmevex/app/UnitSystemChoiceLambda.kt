package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a unit system callback to [chooseUnitSystem]. */
class UnitSystemChoiceLambda(
    val context: Context,
    val driveHudState: MutableState<Any?>
) : Function1<UnitSystem, Any?> {
    /**
     * The UnitSystem passed in is forwarded last, after the context and driveHudState captured at
     * construction.
     */
    override fun invoke(system: UnitSystem): Any? = chooseUnitSystem(context, driveHudState, system)

    companion object {
        @JvmStatic
        fun create(context: Context, driveHudState: MutableState<Any?>): UnitSystemChoiceLambda =
            UnitSystemChoiceLambda(context, driveHudState)
    }
}
