/*
 * Reconciles long-trip MWM readiness through LongTripCoordinator and returns its result.
 */
package no.welmevex.app

import android.content.Context

suspend fun reconcileLongTripMwmReady(context: Context): Boolean =
    LongTripCoordinator.reconcileMwmReady(context)
