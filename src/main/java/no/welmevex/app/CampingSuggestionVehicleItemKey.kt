/*
 * Gives the lazy-list key for an index as key(index, items[index]). The dialog keys each card by
 * its id.
 */
package no.welmevex.app

class CampingSuggestionVehicleItemKey(
    private val key: (Int, CampingCardModel) -> Any,
    private val items: List<CampingCardModel>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
