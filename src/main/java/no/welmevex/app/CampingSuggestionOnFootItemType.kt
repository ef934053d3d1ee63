/*
 * Reports a null content type for every in-range card index.
 */
package no.welmevex.app

class CampingSuggestionOnFootItemType(
    private val items: List<CampingCardModel>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
