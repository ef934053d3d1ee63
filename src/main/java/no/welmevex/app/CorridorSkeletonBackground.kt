package no.welmevex.app

import android.util.Log

/**
 * Background building of the long-trip corridor skeleton, which the native library prepares per
 * pack (RegionReadiness reports its state). A foreground plan goes first. The app itself queues no
 * skeleton build, so [clearQueueForPlan] has nothing to drop and only records that a plan started.
 */
object CorridorSkeletonBackground {
    fun clearQueueForPlan() {
        Log.i("NaviPlan", "corridor skeleton: foreground plan starts, no queued build")
    }
}
