package no.welmevex.app

import android.location.Location

import java.util.concurrent.atomic.AtomicReference

/** Applies a location fix through the handler currently held in [applyFixRef]. */
suspend fun applyLocationFix(
    applyFixRef: AtomicReference<(Location) -> Unit>,
    loc: Location,
) {
    // The handler is read at call time, so a replaced handler takes effect immediately.
    applyFixRef.get().invoke(loc)
}
