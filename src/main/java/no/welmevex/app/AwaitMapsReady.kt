package no.welmevex.app

import android.content.Context

/** Waits for the country maps to become ready, using the default timeouts. */
suspend fun awaitMapsReady(context: Context): Boolean =
    ComapsSessionBootstrap.awaitCountryMapsReady(context)
