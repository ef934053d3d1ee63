/*
 * Publishes per-update satellite counts and the mean carrier-to-noise density of the satellites
 * used in the fix into LocationDiagnostics' shared fields.
 */
package no.welmevex.app

import android.location.GnssStatus

internal class GnssStatusCallback : GnssStatus.Callback() {
    override fun onSatelliteStatusChanged(status: GnssStatus) {
        val total = status.satelliteCount
        var usedCount = 0
        var cn0Sum = 0.0
        for (index in 0 until total) {
            if (!status.usedInFix(index)) continue
            usedCount++
            cn0Sum += status.getCn0DbHz(index).toDouble()
        }
        LocationDiagnostics.satsInView = total
        LocationDiagnostics.satsUsed = usedCount
        // NaN when no satellite is in the fix, which logFix writes as JSON null.
        LocationDiagnostics.meanCn0Used = if (usedCount > 0) cn0Sum / usedCount else Double.NaN
    }
}
