/*
 * Draws one card of the "vehicle" section, as CampingSuggestionDialog does for
 * sections["vehicle"]. invoke reads the card at the index and passes it to CampingCardBlock with
 * that tag, the index and both callbacks.
 */
package no.welmevex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class CampingSuggestionVehicleItemContent(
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
                "vehicle",
                index,
                onCampHereTonight,
                onUndoCampHereTonight,
            )
        }
    }
}
