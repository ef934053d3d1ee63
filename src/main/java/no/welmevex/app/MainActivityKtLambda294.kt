package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [mainActivityLambda294]. */
class MainActivityKtLambda294(
    val context: Context,
    val state: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * The Boolean comes last; context and state are the same objects captured at construction.
     */
    override fun invoke(value: Boolean): Any? = mainActivityLambda294(context, state, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<Any?>): MainActivityKtLambda294 =
            MainActivityKtLambda294(context, state)
    }
}
