package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a String callback to [mainActivityLambda295]. */
class MainActivityKtLambda295(
    val context: Context,
    val state: MutableState<Any?>
) : Function1<String, Any?> {
    /**
     * Returns whatever mainActivityLambda295 returns, unchanged, so any result reaches the caller
     * of this callback.
     */
    override fun invoke(id: String): Any? = mainActivityLambda295(context, state, id)

    companion object {
        @JvmStatic
        fun create(context: Context, state: MutableState<Any?>): MainActivityKtLambda295 =
            MainActivityKtLambda295(context, state)
    }
}
