package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a String callback to [saveDatexHostOverride]. */
class DatexHostOverrideSaveLambda(
    val context: Context,
    val datexHostState: MutableState<Any?>
) : Function1<String, Any?> {
    /**
     * Passes context and datexHostState first and the id last, the order saveDatexHostOverride takes them.
     */
    override fun invoke(id: String): Any? = saveDatexHostOverride(context, datexHostState, id)

    companion object {
        @JvmStatic
        fun create(context: Context, datexHostState: MutableState<Any?>): DatexHostOverrideSaveLambda =
            DatexHostOverrideSaveLambda(context, datexHostState)
    }
}
