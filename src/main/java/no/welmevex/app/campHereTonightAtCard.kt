package no.welmevex.app

import androidx.compose.runtime.MutableState
import uniffi.navi.CampingCallKind
import uniffi.navi.campingPluginCampHereTonight

/**
 * The camping sheet's "Camp here" (CampHereTonightLambda): tells the camping
 * plugin the user stays at [card] tonight and, once it agrees, marks that card so it offers
 * "Not here" instead; the plugin keeps one spot a night, so any card marked before is unmarked.
 * [sections] is the sheet's suggestions by section.
 */
fun campHereTonightAtCard(sections: MutableState<*>, card: CampingCardModel?) {
    if (card == null) return
    val result = runCatching { campingPluginCampHereTonight(card.lat, card.lon, null, null) }.getOrNull()
    if (result?.kind != CampingCallKind.OK) return
    @Suppress("UNCHECKED_CAST")
    val state = sections as MutableState<Map<String, CampingSuggestionListModel>>
    state.value = state.value.mapValues { (_, list) ->
        list.copy(cards = list.cards.map { it.copy(campedTonight = it.id == card.id) })
    }
}
