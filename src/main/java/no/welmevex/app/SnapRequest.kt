package no.welmevex.app

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.TravelProfile

/**
 * Fetch a snap suggestion off the Main dispatcher, turn it into a [SnapOffer]
 * (or `null` when there is none), and advance the supplied [SnapChoiceFlow].
 * Updates [snapChoiceState] with the flow's new state.
 */
internal suspend fun requestSnap(
    snapChoice: SnapChoiceFlow,
    code: FfiComapsRouteCode,
    lookup: SnapChoiceFlow.State.RequestingSnap,
    profile: MutableState<TravelProfile>,
    snapChoiceState: MutableState<SnapChoiceFlow.State>,
) {
    val result = withContext(Dispatchers.IO) {
        fetchSnapSuggestion(code, lookup, profile)
    }
    // A null result still advances the flow, as an outcome with no offer.
    snapChoice.onSnapResult(result?.let { SnapChoiceFlow.offerFrom(it) })
    // The flow keeps its own state, so it is copied into snapChoiceState after every result for
    // readers of that state.
    snapChoiceState.value = snapChoice.state
}
