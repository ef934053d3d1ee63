/*
 * Reverse-geocodes a point through online place search. Cancellation is rethrown, and any other
 * throwable gives null.
 */
package no.welmevex.app

import android.content.Context
import uniffi.navi.PlaceHit
import kotlin.coroutines.cancellation.CancellationException

suspend fun reverseOnlinePlace(context: Context, lat: Double, lon: Double): PlaceHit? =
    try {
        OnlinePlaceSearch.reverse(context, lat, lon)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Throwable) {
        null
    }
