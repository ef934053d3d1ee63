package no.welmevex.app

import android.content.Context

/**
 * Thin wrapper; readiness rules live in LongTripCoordinator.reconcileMwmReady.
 */
internal suspend fun naviMapReady(context: Context): Boolean = LongTripCoordinator.reconcileMwmReady(context)
