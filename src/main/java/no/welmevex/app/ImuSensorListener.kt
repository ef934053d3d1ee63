/*
 * Feeds three-axis linear-acceleration and gyroscope readings into LocationDiagnostics' per-axis
 * running accumulators, but only while diagnostics are enabled. The writer thread swaps those
 * accumulators out about once a second, so every add happens under imuLock.
 */
package no.welmevex.app

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

internal class ImuSensorListener : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent) {
        if (!LocationDiagnostics.isEnabled()) return
        val v = event.values
        // Events with fewer than three values are dropped so that v[2] cannot index out of range.
        if (v.size < 3) return
        synchronized(LocationDiagnostics.imuLock) {
            when (event.sensor.type) {
                Sensor.TYPE_LINEAR_ACCELERATION -> {
                    LocationDiagnostics.imu.ax.add(v[0].toDouble())
                    LocationDiagnostics.imu.ay.add(v[1].toDouble())
                    LocationDiagnostics.imu.az.add(v[2].toDouble())
                }
                Sensor.TYPE_GYROSCOPE -> {
                    LocationDiagnostics.imu.gx.add(v[0].toDouble())
                    LocationDiagnostics.imu.gy.add(v[1].toDouble())
                    LocationDiagnostics.imu.gz.add(v[2].toDouble())
                }
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
