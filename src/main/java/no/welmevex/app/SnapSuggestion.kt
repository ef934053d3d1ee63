package no.welmevex.app

import androidx.compose.runtime.MutableState

import uniffi.navi.FfiComapsRouteCode
import uniffi.navi.FfiSnapSuggestion
import uniffi.navi.TravelProfile
import uniffi.navi.comapsSessionSnapSuggestion

/**
 * Helper for [requestSnap] — asks the FFI for a snap suggestion at [lookup]
 * and returns it, or `null` on any error.
 * Meant to run on `Dispatchers.IO` (the [requestSnap] caller wraps it).
 */
internal fun fetchSnapSuggestion(
    code: FfiComapsRouteCode,
    lookup: SnapChoiceFlow.State.RequestingSnap,
    profile: MutableState<TravelProfile>,
): FfiSnapSuggestion? =
    try {
        // Catching Throwable turns every failure, Errors included, into null, so callers cannot
        // tell a failure from having no suggestion.
        comapsSessionSnapSuggestion(
            SnapChoiceFlow.comapsProfileFor(profile.value),
            code,
            lookup.lat,
            lookup.lon,
            0.0,
        )
    } catch (_: Throwable) { null }
