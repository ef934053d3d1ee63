/*
 * Connects the platform sensor service to a sink. Each sensor type gets one listener, and every
 * reading's values, timestamp and accuracy are forwarded. All listeners share one background
 * looper. The lock guards the listener map and the thread/handler pair together. The thread starts
 * with the first registration that needs it and is quit when the last listener is removed.
 */
package no.welmevex.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread

/**
 * [SensorSource] backed by Android's [android.hardware.SensorManager]: forwards
 * events into the [SensorSink] with raw sensor-clock nanoseconds
 * (`SensorEvent.timestamp`) and the sensor's reported accuracy.
 *
 * Listeners are delivered on a dedicated background [HandlerThread], started on
 * the first registration and stopped once no listener is left.
 */
class AndroidSensorSource(context: Context) : SensorSource {
    /**
     * Null when the service is unavailable, in which case hasSensor reports false and register
     * fails immediately.
     */
    private val manager: SensorManager? =
        context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

    private val lock = Any()
    private val listeners = HashMap<Int, SensorEventListener>()
    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    override fun hasSensor(androidType: Int): Boolean =
        manager?.getDefaultSensor(androidType) != null

    override fun register(androidType: Int, samplingPeriodUs: Int, sink: SensorSink): Boolean {
        val sensorManager = manager ?: return false
        val sensor = sensorManager.getDefaultSensor(androidType) ?: return false
        synchronized(lock) {
            // A repeat registration for a type already held succeeds without re-registering, so
            // the new sink and sampling period are ignored.
            if (listeners.containsKey(androidType)) return true
            val looperHandler = handler ?: startThread()
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    sink.onSensorChanged(
                        androidType,
                        event.values,
                        event.timestamp,
                        event.accuracy,
                    )
                }

                // Accuracy is not forwarded here because every event already carries it to the
                // sink.
                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
            }
            val ok = sensorManager.registerListener(
                listener,
                sensor,
                samplingPeriodUs,
                looperHandler,
            )
            // On failure the thread is quit only when no other listener depends on it. For
            // example, if the first registration fails, the thread just started is stopped.
            if (ok) {
                listeners[androidType] = listener
            } else if (listeners.isEmpty()) {
                stopThread()
            }
            return ok
        }
    }

    override fun unregister(androidType: Int) {
        synchronized(lock) {
            // Unknown types return early, leaving the shared thread untouched.
            val listener = listeners.remove(androidType) ?: return
            manager?.unregisterListener(listener)
            if (listeners.isEmpty()) {
                stopThread()
            }
        }
    }

    private fun startThread(): Handler {
        val ht = HandlerThread("navi-imu-sensors").also { it.start() }
        thread = ht
        val looperHandler = Handler(ht.looper)
        handler = looperHandler
        return looperHandler
    }

    private fun stopThread() {
        // quitSafely lets messages already due be handled before the looper ends.
        thread?.quitSafely()
        thread = null
        handler = null
    }
}
