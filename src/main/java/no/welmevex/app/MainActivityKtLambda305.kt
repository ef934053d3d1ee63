package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a unit system callback to [mainActivityLambda305]. */
class MainActivityKtLambda305(
    val context: Context,
    val state: MutableState<Any?>
) : Function1<UnitSystem, Any?> {
    /**
     * The UnitSystem passed in is forwarded last, after the context and state captured at
     * construction.
     */
    override fun invoke(system: UnitSystem): Any? = mainActivityLambda305(context, state, system)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<Any?>): MainActivityKtLambda305 =
            MainActivityKtLambda305(context, state)
    }
}
