/*
 * Looks up an optional map backend by reflection and puts a one-shot initialization state machine
 * in front of it. ensureInitialized moves the state from IDLE through INITIALIZING to READY or
 * FAILED, or to UNAVAILABLE when the backend cannot be loaded. The backend property hands out the
 * instance only while the state is READY, so pushLocation and other callers do nothing before
 * then. The started flag stops a concurrent second caller from running initialize again, and it is
 * cleared after a failure so that a later call can retry.
 */
package no.welmevex.app

import android.content.Context
import android.location.Location
import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode

/**
 * Thin registry around the comaps drape map backend. The backend is looked up
 * by reflection as the `INSTANCE` of [BACKEND_CLASS] when the comaps SDK is
 * packaged into the APK.
 */
object ComapsDrape {

    private const val TAG = "ComapsDrape"

    /**
     * The class is resolved only at runtime, so if it is absent the backend is null rather than
     * the app failing to link.
     */
    private const val BACKEND_CLASS = "no.welmevex.app.ComapsDrapeBootstrap"

    /** Camera bearing sentinel meaning "no bearing". */
    const val NO_BEARING: Double = 1000.0

    enum class State { UNAVAILABLE, IDLE, INITIALIZING, READY, FAILED }

    @Volatile
    var state: State = State.IDLE
        private set
    @Volatile
    var lastError: String? = null
        private set

    /**
     * PUBLICATION mode lets concurrent first readers each run the lookup, and one result is kept.
     * Any failure, such as a missing class, a missing INSTANCE field or the wrong type, is logged
     * and becomes null, which sdkPackaged and ensureInitialized treat as not packaged.
     */
    private val backendRef: Backend? by lazy(LazyThreadSafetyMode.PUBLICATION) {
        runCatching {
            val cls = Class.forName(BACKEND_CLASS)
            cls.getField("INSTANCE").get(null) as Backend
        }.onFailure { Log.i(TAG, "drape backend not packaged: ${it.javaClass.simpleName}") }
            .getOrNull()
    }

    fun sdkPackaged(): Boolean = backendRef != null

    /**
     * Unlike eligible, this does not need the native library loaded or a session open, and it
     * respects the test hook that disables the drape.
     */
    fun isMwmMapPath(): Boolean =
        MwmClientBootstrap.isEnabled() &&
            sdkPackaged() &&
            !NaviMapTestHooks.drapeDisabled

    private val started = AtomicBoolean(false)

    /** The backend, but only once it has initialized successfully. */
    val backend: Backend?
        get() {
            val ref = backendRef
            // Returns null in every state except READY, so callers never reach a backend whose
            // initialize has not reported success.
            return if (state == State.READY) ref else null
        }

    /** Forwards a location fix to the backend, filling in defaults for missing fields. */
    fun pushLocation(loc: Location) {
        // Missing optional fields default to zero, and a non-positive fix time is replaced by the
        // wall clock. For example, a time of 0 becomes System.currentTimeMillis().
        backend?.pushLocation(
            timeMs = if (loc.time > 0L) loc.time else System.currentTimeMillis(),
            lat = loc.latitude,
            lon = loc.longitude,
            accuracyM = if (loc.hasAccuracy()) loc.accuracy else 0f,
            altitudeM = if (loc.hasAltitude()) loc.altitude else 0.0,
            speedMps = if (loc.hasSpeed()) loc.speed else 0f,
            bearingDeg = if (loc.hasBearing()) loc.bearing else 0f,
        )
    }

    fun eligible(): Boolean =
        MwmClientBootstrap.isEnabled() &&
            MwmClientBootstrap.nativeLoaded &&
            sdkPackaged() &&
            ComapsSessionBootstrap.isOpen()

    /**
     * Runs the backend's [Backend.initialize] once when the comaps SDK is in
     * place.
     *
     * A previously FAILED init is retried once `World.mwm` exists under the
     * MWM root.
     */
    fun ensureInitialized(context: Context): State {
        val current = state
        if (current == State.READY) return current
        // FAILED stays in place until World.mwm appears. Then started, state and lastError are
        // reset so that the checks below run a fresh attempt.
        if (current == State.FAILED) {
            val world = File(MwmDataDir.mwmRoot(context), "World.mwm")
            if (!world.isFile) return state        // still nothing to load
            Log.i(TAG, "retrying drape init; World.mwm now at ${world.absolutePath}")
            started.set(false)
            state = State.IDLE
            lastError = null
        }
        // Without a backend the state is set to UNAVAILABLE on every call, because the lazy lookup
        // result never changes.
        val backend = backendRef ?: run {
            state = State.UNAVAILABLE
            lastError = "comaps-sdk not packaged"
            return state
        }
        // If the call is not eligible, the state is returned unchanged, so a later call can try
        // again once the session and native library are ready.
        if (!eligible()) return state
        // Only the caller that flips started from false to true goes on to initialize. A
        // concurrent caller returns the current state, which may still read IDLE or INITIALIZING.
        if (!started.compareAndSet(false, true)) return state
        state = State.INITIALIZING
        val t0 = System.currentTimeMillis()
        // A non-null return from initialize means failure. A thrown exception is turned into
        // "SimpleName: message", so both cases reach the same FAILED branch.
        val error = try {
            backend.initialize(context.applicationContext)
        } catch (t: Throwable) {
            Log.w(TAG, "drape init threw", t)
            "${t.javaClass.simpleName}: ${t.message}"
        }
        val elapsed = System.currentTimeMillis() - t0
        if (error == null) {
            state = State.READY
            lastError = null
            Log.i(TAG, "drape ready init_ms=$elapsed")
        } else {
            state = State.FAILED
            lastError = error
            // Clearing started permits another attempt, but the FAILED check above allows it only
            // when World.mwm exists.
            started.set(false)
            Log.w(TAG, "drape unavailable: $error init_ms=$elapsed")
        }
        // Expose to instrumentation tests (see NaviMapTestHooks).
        NaviMapTestHooks.drapeState = state.name
        NaviMapTestHooks.drapeError = lastError
        return state
    }

    interface Backend {
        fun initialize(context: Context): String?
        fun registerMaps()
        fun renderingActive(): Boolean
        fun isNight(): Boolean
        /** Whether it is day at (lat, lon) at UTC [utcSeconds]. */
        fun isDayAt(lat: Double, lon: Double, utcSeconds: Long): Boolean
        fun scaleBy(factor: Double, animated: Boolean)
        fun rotateTo(bearingDeg: Double, animated: Boolean)
        fun setCamera(lat: Double, lon: Double, level: Double, bearingDeg: Double, animated: Boolean)
        fun camera(): Camera?
        fun screenToLatLon(x: Float, y: Float): Pair<Double, Double>?
        // `(allow3d, allow3dBuildings)`
        fun get3d(): Pair<Boolean, Boolean>
        fun set3d(allow3d: Boolean, allow3dBuildings: Boolean)
        fun blockTapEvents(block: Boolean)
        fun setNight(night: Boolean)
        fun createMapView(context: Context): View
        fun attachLifecycle(owner: LifecycleOwner)
        fun detachLifecycle(owner: LifecycleOwner)
        fun setModeListener(listener: ((Int) -> Unit)?)
        fun pushLocation(
            timeMs: Long,
            lat: Double,
            lon: Double,
            accuracyM: Float,
            altitudeM: Double,
            speedMps: Float,
            bearingDeg: Float,
        )
        fun pushCompass(headingDeg: Double)
        fun setFollowMode(mode: Int)

        fun setNavigation(on: Boolean, pedestrian: Boolean)

        fun setPuckState(state: Int)

        fun addSubroute(latlon: DoubleArray, type: Int, turnIdx: IntArray?)

        fun clearRoute()

        fun deregisterMap(leafId: String)

        fun createGroup(name: String): Long

        fun setMarks(
            group: Long,
            latlon: DoubleArray,
            names: Array<String>,
            icons: IntArray,
            colors: IntArray,
            symbols: Array<String>?,
        )

        fun setRoutePoints(latlon: DoubleArray, titles: Array<String>)

        fun setTracks(
            group: Long,
            counts: IntArray,
            latlon: DoubleArray,
            argb: IntArray,
            widths: FloatArray,
        )

        fun setContours(enabled: Boolean)
        fun contoursEnabled(): Boolean

        fun drawScale(): Int

        fun fitRect(minLat: Double, minLon: Double, maxLat: Double, maxLon: Double, animated: Boolean)
    }

    data class Camera(
        val lat: Double,
        val lon: Double,
        val level: Double,
        val bearingDeg: Double,
        val pitchDeg: Double,
        val widthPx: Double,
        val heightPx: Double,
        val mode: Int,
    )

    object Follow {
        const val FREE: Int = 0
        const val NORTH_UP: Int = 1
        const val HEADING_UP: Int = 2
    }
}
