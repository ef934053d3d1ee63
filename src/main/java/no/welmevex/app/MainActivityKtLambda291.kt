package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a String callback to [mainActivityLambda291]. */
class MainActivityKtLambda291(
    val context: Context,
    val state: MutableState<Any?>
) : Function1<String, Any?> {
    /**
     * Passes context and state first and the id last, the order mainActivityLambda291 takes them.
     */
    override fun invoke(id: String): Any? = mainActivityLambda291(context, state, id)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<Any?>): MainActivityKtLambda291 =
            MainActivityKtLambda291(context, state)
    }
}
