package no.welmevex.app

import android.util.Log

/**
 * Background building of the ferry sidecar, the ferry links the native library prepares per pack
 * for the car planner. A foreground plan goes first. The app itself queues no sidecar build, so
 * [clearQueueForPlan] has nothing to drop and only records that a plan started.
 */
object FerrySidecarBackground {
    fun clearQueueForPlan() {
        Log.i("NaviPlan", "ferry sidecar: foreground plan starts, no queued build")
    }
}
