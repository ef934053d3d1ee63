package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [mainActivityLambda304]. */
class MainActivityKtLambda304(
    val context: Context,
    val state: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * Context and state are fixed at construction; only the Boolean varies between calls.
     */
    override fun invoke(value: Boolean): Any? = mainActivityLambda304(context, state, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<Any?>): MainActivityKtLambda304 =
            MainActivityKtLambda304(context, state)
    }
}
