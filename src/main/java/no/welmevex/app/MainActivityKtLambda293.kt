package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [mainActivityLambda293]. */
class MainActivityKtLambda293(
    val context: Context,
    val state: MutableState<Any?>
) : Function1<Boolean, Any?> {
    override fun invoke(value: Boolean): Any? = mainActivityLambda293(context, state, value)

    companion object {
        // @JvmStatic lets Java callers use MainActivityKtLambda293.create(...) without going
        // through the Companion instance.
        @JvmStatic
        fun create(context: Context, state: MutableState<Any?>): MainActivityKtLambda293 =
            MainActivityKtLambda293(context, state)
    }
}
