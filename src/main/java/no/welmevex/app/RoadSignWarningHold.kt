/*
 * Debounces road-sign warnings so the shown plate does not flicker. A plate is adopted at once
 * when nothing is held or it matches the held plate. A different plate must be seen several times
 * in a row before it replaces the held one. Frames without a plate keep the held plate until the
 * hold time runs out.
 */
package no.welmevex.app

import android.os.SystemClock

class RoadSignWarningHold(
    private val gapHoldMs: Long = GAP_HOLD_MS,
    private val switchConfirm: Int = SWITCH_CONFIRM,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private var held: RoadSignWarningState = RoadSignWarningState()
    private var heldAtMs: Long = 0L
    private var pendingKey: String? = null
    private var pendingHits: Int = 0

    fun current(): RoadSignWarningState = held

    /** Feed both fresh detections and empty frames; returns what to show. */
    fun update(observed: RoadSignWarningState): RoadSignWarningState {
        val t = nowMs()
        // Inactive, hidden or icon-less observations count as gap frames.
        val hasPlate = observed.active && observed.phase != "hidden" && observed.iconKey.isNotBlank()
        if (hasPlate) {
            val key = observed.plateKey()
            if (!held.active) {
                held = observed
                heldAtMs = t
                pendingKey = null
                pendingHits = 0
                return observed
            }
            if (held.plateKey() == key) {
                held = observed
                heldAtMs = t
                pendingKey = null
                pendingHits = 0
                return observed
            }
            // A different plate appeared: require a couple of consecutive sightings to switch.
            if (pendingKey == key) {
                pendingHits++
            } else {
                pendingKey = key
                pendingHits = 1
            }
            // With the default of 2, a first sighting of plate B keeps A shown, and a second
            // sighting in a row switches to B; seeing A in between resets the count.
            if (pendingHits >= switchConfirm) {
                held = observed
                heldAtMs = t
                pendingKey = null
                pendingHits = 0
            }
            return held
        }
        // Gap frame: hold the last plate briefly, else clear.
        if (held.active && t - heldAtMs <= gapHoldMs) {
            return held
        }
        held = RoadSignWarningState()
        pendingKey = null
        pendingHits = 0
        return held
    }

    fun reset() {
        held = RoadSignWarningState()
        heldAtMs = 0L
        pendingKey = null
        pendingHits = 0
    }

    // Distance and phase are left out of the key, so a changing distance to the same sign
    // refreshes the held plate instead of switching it.
    private fun RoadSignWarningState.plateKey(): String =
        "$code|$iconKey|$label"

    companion object {
        const val GAP_HOLD_MS: Long = 4_000L
        const val SWITCH_CONFIRM: Int = 2
    }
}
