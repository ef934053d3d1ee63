package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a String callback to [saveOnlinePlaceSearchUrl]. */
class OnlinePlaceSearchUrlSaveLambda(
    val context: Context,
    val onlinePlaceSearchUrlState: MutableState<Any?>
) : Function1<String, Any?> {
    /**
     * Returns whatever saveOnlinePlaceSearchUrl returns, unchanged, so any result reaches the caller
     * of this callback.
     */
    override fun invoke(id: String): Any? = saveOnlinePlaceSearchUrl(context, onlinePlaceSearchUrlState, id)

    companion object {
        @JvmStatic
        fun create(context: Context, onlinePlaceSearchUrlState: MutableState<Any?>): OnlinePlaceSearchUrlSaveLambda =
            OnlinePlaceSearchUrlSaveLambda(context, onlinePlaceSearchUrlState)
    }
}
