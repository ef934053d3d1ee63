package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [mainActivityLambda297]. */
class MainActivityKtLambda297(
    val context: Context,
    val state: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * State is passed as the holder, not its value, so writes made elsewhere before invocation are
     * seen.
     */
    override fun invoke(value: Boolean): Any? = mainActivityLambda297(context, state, value)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<Any?>): MainActivityKtLambda297 =
            MainActivityKtLambda297(context, state)
    }
}
