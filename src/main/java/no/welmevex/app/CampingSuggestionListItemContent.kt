/*
 * Draws one card of a section tagged "list". invoke reads the card at the given index and passes
 * it to CampingCardBlock with that tag, the index and both camp-here callbacks. An index outside
 * items throws.
 */
package no.welmevex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CampingSuggestionListItemContent(
    private val items: List<CampingCardModel>,
    private val onCampHereTonight: (CampingCardModel) -> Unit,
    private val onUndoCampHereTonight: (CampingCardModel) -> Unit,
) {
    @Composable
    fun invoke(
        itemsIndexed: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        run {
            CampingCardBlock(
                item,
                "list",
                index,
                onCampHereTonight,
                onUndoCampHereTonight,
            )
        }
    }
}
