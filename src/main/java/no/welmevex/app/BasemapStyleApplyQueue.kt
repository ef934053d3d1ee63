package no.welmevex.app

import android.util.Log
import java.util.concurrent.atomic.AtomicInteger

/**
 * Orders basemap style requests: each request carries a generation, and only the newest one may
 * change the map. It also remembers which basemap source is mounted, so a request for the same
 * source only redraws the overlays instead of reloading the base.
 */
object BasemapStyleApplyQueue {
    private const val TAG = "BasemapStyleApplyQueue"

    /** One request to show [sourceKey]; [force] reloads the base even when it is mounted. */
    data class Request(val applyGen: Int, val sourceKey: String, val force: Boolean)

    /** How a request ended; a deferred result was reported from a style callback. */
    data class Result(
        val applyGen: Int,
        val sourceKey: String,
        val success: Boolean,
        val deferred: Boolean,
        val note: String? = null,
    )

    private val newestGen = AtomicInteger(0)

    /** The source of the last accepted successful result, or null before any. */
    @Volatile var mountedSourceKey: String? = null
        private set

    /** The note of the last failed load that kept the previous map, or null. */
    @Volatile var keptNote: String? = null
        private set

    /** Makes [applyGen] the newest request; older generations stop being current. */
    fun begin(applyGen: Int) {
        newestGen.accumulateAndGet(applyGen) { old, new -> maxOf(old, new) }
    }

    fun isCurrent(applyGen: Int): Boolean = applyGen == newestGen.get()

    /** The newest generation so far: a new map view numbers its requests on from here. */
    fun newest(): Int = newestGen.get()

    /** The base is reloaded when forced or when another source than the mounted one is asked for. */
    fun shouldReloadBase(request: Request): Boolean =
        request.force || request.sourceKey != mountedSourceKey

    /** Takes the result of a current request; a stale one is dropped. */
    fun accept(result: Result) {
        if (!isCurrent(result.applyGen)) {
            Log.i(TAG, "drop stale result gen=${result.applyGen} source=${result.sourceKey}")
            return
        }
        if (result.success) {
            mountedSourceKey = result.sourceKey
            keptNote = null
        }
        Log.i(
            TAG,
            "accept gen=${result.applyGen} source=${result.sourceKey} success=${result.success} " +
                "deferred=${result.deferred} note=${result.note.orEmpty()}",
        )
    }

    /** A failed load leaves the previous map mounted; [note] says why. */
    fun keepPrevious(note: String) {
        keptNote = note
        Log.w(TAG, "keep previous map: $note")
    }
}
