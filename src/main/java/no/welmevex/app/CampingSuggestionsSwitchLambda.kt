package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/** Forwards a Boolean callback to [saveCampingSuggestionsEnabled]. */
class CampingSuggestionsSwitchLambda(
    val context: Context,
    val campingEnabledState: MutableState<Any?>
) : Function1<Boolean, Any?> {
    /**
     * The Boolean comes last; context and campingEnabledState are the same objects captured at construction.
     */
    override fun invoke(value: Boolean): Any? = saveCampingSuggestionsEnabled(context, campingEnabledState, value)

    companion object {
        @JvmStatic
        fun create(context: Context, campingEnabledState: MutableState<Any?>): CampingSuggestionsSwitchLambda =
            CampingSuggestionsSwitchLambda(context, campingEnabledState)
    }
}
