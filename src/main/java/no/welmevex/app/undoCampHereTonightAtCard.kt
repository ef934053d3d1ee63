package no.welmevex.app

import androidx.compose.runtime.MutableState
import uniffi.navi.CampingCallKind
import uniffi.navi.campingPluginUndoCampHereTonight

/**
 * The camping sheet's "Not here" (UndoCampHereTonightLambda): tells the camping
 * plugin the user no longer stays at [card] tonight and, once it agrees, offers "Camp here" on
 * that card again.
 * [sections] is the sheet's suggestions by section.
 */
fun undoCampHereTonightAtCard(sections: MutableState<*>, card: CampingCardModel?) {
    if (card == null) return
    val result = runCatching { campingPluginUndoCampHereTonight(card.lat, card.lon, null, null) }.getOrNull()
    if (result?.kind != CampingCallKind.OK) return
    @Suppress("UNCHECKED_CAST")
    val state = sections as MutableState<Map<String, CampingSuggestionListModel>>
    state.value = state.value.mapValues { (_, list) ->
        list.copy(cards = list.cards.map { if (it.id == card.id) it.copy(campedTonight = false) else it })
    }
}
