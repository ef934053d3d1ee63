package no.welmevex.app

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The IMU plugin as the app starts it: guest installed from the assets, enabled, ticked. */
@RunWith(RobolectricTestRunner::class)
class ImuPluginRuntimeTest {
    @Test
    fun tickComputesTheAttitudeFromTheSensorSamplesFed() {
        val app = RuntimeEnvironment.getApplication()
        val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val shadow = shadowOf(sensorManager)
        val sensors = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE)
            .associateWith { ShadowSensor.newInstance(it).also(shadow::addSensor) }
        val owner = TestLifecycleOwner()
        startFresh(ImuPluginRuntime, "initStarted")
        val controller = ImuPluginRuntime.controller
        // The controller is process-wide: an earlier test's state would show it initialized before
        // this attach has configured the plugin with this app's sensors (a loop started then ticks
        // the earlier app's, fails, and stops), so it starts as a fresh process's does.
        controller.markUnavailable("not attached yet")
        ImuPluginRuntime.attach(app, owner)
        owner.moveTo(Lifecycle.State.STARTED)
        awaitTrue("initialized") { controller.state.value.initialized }
        awaitTrue("enabled") { ImuPluginRuntime.setEnabled(true).startsWith("OK") }
        awaitTrue("sensors registered") { sensors.values.all { s -> shadow.getListeners().any { shadow.hasListener(it, s) } } }

        // Rolled 30° to the right, the top edge level and pointing east; turning at 10°/s.
        fun feed(type: Int, vararg values: Float) = shadow.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensors.getValue(type)).setValues(values)
                .setTimestamp(System.nanoTime()).setAccuracy(3).build(),
            sensors.getValue(type),
        )
        feed(Sensor.TYPE_ACCELEROMETER, 4.905f, 0f, 8.496f)
        feed(Sensor.TYPE_MAGNETIC_FIELD, -37.32f, 0f, -24.64f)
        feed(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0.1745f)
        awaitTrue("a readout") { controller.state.value.readout?.headingDeg != null }

        val readout = controller.state.value.readout!!
        assertEquals(ImuStatus.UNCALIBRATED, readout.status)
        assertEquals(30.0, readout.rollDeg!!, 0.1)
        assertEquals(0.0, readout.pitchDeg!!, 0.1)
        assertEquals(30.0, readout.tiltDeg!!, 0.1)
        assertEquals(90.0, readout.headingDeg!!, 0.5)
        assertEquals(listOf("accelerometer", "gyroscope", "magnetometer"), readout.sensors.labels())
        assertNotNull(readout.noticeText)

        // Calibrating takes the current attitude as level.
        assertTrue(controller.calibrate().startsWith("OK"))
        awaitTrue("calibrated") { controller.state.value.readout?.status == ImuStatus.CALIBRATED }
        assertEquals(0.0, controller.state.value.readout!!.rollDeg!!, 0.1)
        assertEquals(0.0, controller.state.value.readout!!.tiltDeg!!, 0.1)

        // Turning the plugin off releases the sensors.
        assertTrue(ImuPluginRuntime.setEnabled(false).startsWith("OK"))
        awaitTrue("sensors released") { shadow.getListeners().isEmpty() }
        owner.moveTo(Lifecycle.State.DESTROYED)
    }
}
