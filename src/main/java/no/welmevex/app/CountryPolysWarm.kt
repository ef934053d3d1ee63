package no.welmevex.app

import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import uniffi.navi.countryIsoAt

/**
 * Loads the native country polygons on a background thread at start (the first country lookup
 * loads them), so "stay in country" route plans don't pay for it.
 */
object CountryPolysWarm {
    private val started = AtomicBoolean(false)
    private val ready = CountDownLatch(1)
    @Volatile
    private var ok = false

    fun startBackground() {
        if (!started.compareAndSet(false, true)) return
        Thread({
            ok = runCatching { countryIsoAt(59.91, 10.75) }.onFailure { Log.w("CountryPolysWarm", "warm failed", it) }.isSuccess
            ready.countDown()
        }, "CountryPolysWarm").apply { isDaemon = true }.start()
    }

    /** Waits up to 10 s for the warm-up; false when it failed or never started. */
    fun awaitReady(): Boolean {
        startBackground()
        return ready.await(10, TimeUnit.SECONDS) && ok
    }
}
