package no.welmevex.app

import android.location.Location
import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Debug drive along the route samples: every [intervalMs] it moves forward by each sample's
 * speed (times NaviMapTestHooks.simulationTimeScale) and hands a fix to [onFix], as the GPS
 * would, with the sample there to [onSimulatedSample]. [onFinished] runs at the route's end or
 * on stop. [seekToCumM] jumps to a point along the route and starts the drive if it is not
 * running.
 */
class RouteSimulator(
    private val scope: CoroutineScope,
    private val samples: List<RouteSimSample>,
    private val onFix: (Location) -> Unit,
    private val onSimulatedSample: (RouteSimSample) -> Unit = {},
    private val onFinished: () -> Unit = {},
    private val intervalMs: Long = 1_000L,
) {
    @Volatile
    private var alongM: Double = samples.firstOrNull()?.cumM ?: 0.0
    private var job: Job? = null

    fun isRunning(): Boolean = job?.isActive == true

    fun start() {
        if (isRunning() || samples.size < 2) return
        job = scope.launch {
            // Runs once whether the drive reaches the end or is stopped.
            try {
                while (isActive) {
                    emitAt(alongM)
                    if (alongM >= samples.last().cumM) break
                    delay(intervalMs)
                    val speedMps = sampleAt(alongM).speedKmh.coerceAtLeast(MIN_SPEED_KMH) / 3.6
                    val scale = NaviMapTestHooks.simulationTimeScale.takeIf { it.isFinite() && it > 0 } ?: 1.0
                    alongM = (alongM + speedMps * intervalMs / 1000.0 * scale).coerceAtMost(samples.last().cumM)
                }
            } finally {
                onFinished()
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    /** Moves to [cumM] metres along the route (clamped to it), emits a fix there, and drives on. */
    fun seekToCumM(cumM: Double) {
        if (samples.size < 2) return
        alongM = cumM.coerceIn(samples.first().cumM, samples.last().cumM)
        if (!isRunning()) start()
    }

    private fun sampleAt(along: Double): RouteSimSample =
        samples.lastOrNull { it.cumM <= along } ?: samples.first()

    private fun emitAt(along: Double) {
        val i = samples.indexOfLast { it.cumM <= along }.coerceIn(0, samples.size - 2)
        val a = samples[i]
        val b = samples[i + 1]
        val span = (b.cumM - a.cumM).takeIf { it > 0 } ?: 1.0
        val t = ((along - a.cumM) / span).coerceIn(0.0, 1.0)
        val loc = Location(PROVIDER).apply {
            latitude = a.lat + (b.lat - a.lat) * t
            longitude = a.lon + (b.lon - a.lon) * t
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            accuracy = 5f
            speed = (a.speedKmh / 3.6).toFloat()
            bearing = RouteProgressTracker.bearingDeg(a.lat, a.lon, b.lat, b.lon).toFloat()
        }
        onSimulatedSample(sampleAt(along))
        onFix(loc)
    }

    companion object {
        const val PROVIDER = "navi-sim"
        private const val MIN_SPEED_KMH = 5.0
    }
}
