package no.welmevex.app

import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import uniffi.navi.countryPolysReady
import uniffi.navi.warmCountryPolys

/**
 * Loads the native country polygons on a background thread at start, so "stay in country"
 * route plans don't pay for it.
 */
object CountryPolysWarm {
    private val started = AtomicBoolean(false)
    private val done = CountDownLatch(1)

    fun startBackground() {
        if (!started.compareAndSet(false, true)) return
        Thread({
            runCatching { warmCountryPolys() }
                .onSuccess { Log.i("CountryPolysWarm", "country polygons warm in $it ms") }
                .onFailure { Log.w("CountryPolysWarm", "warm failed", it) }
            done.countDown()
        }, "CountryPolysWarm").apply { isDaemon = true }.start()
    }

    /** Waits up to 10 s for the warm-up; whether the polygons are loaded. */
    fun awaitReady(): Boolean {
        startBackground()
        done.await(10, TimeUnit.SECONDS)
        return runCatching { countryPolysReady() }.getOrDefault(false)
    }
}
