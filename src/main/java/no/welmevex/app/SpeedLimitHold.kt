package no.welmevex.app

import android.os.SystemClock
import kotlin.math.abs

/**
 * Demper raske utfall i publisert fartsgrense. En glipp (null) holder forrige verdi i
 * inntil [gapHoldMs]; en ny verdi må sees [switchConfirm] ganger på rad før den tas i bruk.
 */
class SpeedLimitHold(
    private val gapHoldMs: Long = GAP_HOLD_MS,
    private val switchConfirm: Int = SWITCH_CONFIRM,
    private val nowMs: () -> Long = { SystemClock.elapsedRealtime() },
) {
    private var heldKmh: Double? = null
    private var heldAtMs: Long = 0L
    private var pendingKmh: Double? = null
    private var pendingHits: Int = 0

    /** Sist holdte verdi. */
    fun current(): Double? = heldKmh

    /**
     * En rå avlesning inn (km/t, eller null = glipp); returnerer verdien som skal vises.
     * null ut betyr at det ikke er noen verdi å holde på.
     */
    fun update(observed: Double?): Double? {
        val now = nowMs()
        // NaN, infinite, zero or negative readings count as a gap, so they never become the held
        // value.
        val raw = observed?.takeIf { it.isFinite() && it > 0 }
        val held = heldKmh

        if (raw == null) {
            // Glipp: hold forrige verdi så lenge den ikke er eldre enn gapHoldMs.
            if (held != null && (now - heldAtMs) <= gapHoldMs) return held
            heldKmh = null
            pendingKmh = null
            pendingHits = 0
            return null
        }
        if (held == null) {
            // Ingenting holdt ennå: ta verdien direkte.
            heldKmh = raw; heldAtMs = now; pendingKmh = null; pendingHits = 0
            return heldKmh
        }
        if (abs(held - raw) < SAME_EPS_KMH) {
            // Samme som vi holder på: forny tidsstempelet.
            heldAtMs = now; pendingKmh = null; pendingHits = 0
            return heldKmh
        }
        // Ny verdi: tell like avlesninger på rad og bytt først når switchConfirm er nådd.
        if (pendingKmh != null && abs(pendingKmh!! - raw) < SAME_EPS_KMH) {
            pendingHits++
        } else {
            pendingKmh = raw; pendingHits = 1
        }
        // With SWITCH_CONFIRM 2 and 50 held, readings 60 then 60.3 switch on the second. Readings
        // 60 then 62 restart the count.
        if (pendingHits >= switchConfirm) {
            heldKmh = raw; heldAtMs = now; pendingKmh = null; pendingHits = 0
        }
        return heldKmh
    }

    /** Glem alt som er holdt og ventende. */
    fun reset() {
        heldKmh = null; heldAtMs = 0L; pendingKmh = null; pendingHits = 0
    }

    companion object {
        /** Hvor lenge (ms) en verdi holdes gjennom glipp. */
        const val GAP_HOLD_MS = 30_000L
        /** Avlesninger regnes som samme verdi innenfor dette (km/t). */
        const val SAME_EPS_KMH = 0.5
        /** Antall like avlesninger på rad som trengs for å bytte verdi. */
        const val SWITCH_CONFIRM = 2
    }
}
