/*
 * Holds the card list together with seed and probe counts and a disclaimer text.
 */
package no.welmevex.app

data class CampingSuggestionListModel(
    val cards: List<CampingCardModel>,
    val seedsConsidered: Int,
    val probesAccepted: Int,
    val probesRejected: Int,
    val disclaimer: String,
)
