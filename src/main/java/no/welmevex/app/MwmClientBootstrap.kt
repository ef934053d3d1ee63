/*
 * Sets the native environment flags and loads the native library once per process, recording
 * whether the load succeeded.
 */
package no.welmevex.app

import android.system.Os
import android.util.Log

object MwmClientBootstrap {
    private const val ENV = "NAVI_MWM_CLIENT_ENABLED"
    private const val TAG = "MwmClientBootstrap"

    @Volatile
    private var applied = false

    @Volatile
    var nativeLoaded = false
        private set

    /**
     * Always returns true; the call is there to run initialization first.
     */
    fun isEnabled(): Boolean {
        ensureInitialized()
        return true
    }

    fun ensureInitialized() {
        if (applied) return
        // Double-checked locking: callers that lose the race wait here until the setenv and
        // loadLibrary steps finish.
        synchronized(this) {
            if (applied) return
            runCatching {
                Os.setenv(ENV, "1", true)
            }.onFailure { e ->
                Log.w(TAG, "setenv $ENV=1 failed", e)
            }
            // The headless flag is set only when the result of ComapsDrape.sdkPackaged() is false.
            if (!ComapsDrape.sdkPackaged()) {
                runCatching { Os.setenv("NAVI_COMAPS_HEADLESS", "1", true) }
            }
            runCatching {
                System.loadLibrary("organicmaps")
            }.onFailure { e ->
                Log.w(TAG, "liborganicmaps not loaded", e)
            }.also { result ->
                nativeLoaded = result.isSuccess
            }
            // Set even after a failed load, so a failed load is never retried.
            applied = true
        }
    }
}
