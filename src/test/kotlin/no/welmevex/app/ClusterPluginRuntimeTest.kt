/*
 * Starts the cluster plugin runtime with an attached, permitted USB accessory and a published HUD
 * snapshot. It configures a loopback JSON UDP sink and parses the first datagram. It then switches
 * the sink to USB NDJSON and parses the first line of the accessory file in Robolectric's temp
 * directory. A TestLifecycleOwner drives the attached runtime through STARTED and finally
 * DESTROYED.
 */
package no.welmevex.app

import android.content.Context
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import androidx.lifecycle.Lifecycle
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uniffi.navi.ClusterSinkKindFfi

/** The instrument cluster as the app starts it: guest installed from the assets, HUD published. */
@RunWith(RobolectricTestRunner::class)
class ClusterPluginRuntimeTest {
    @Test
    fun guidanceReachesTheUdpSinkAndThenTheUsbAccessory() {
        val app = RuntimeEnvironment.getApplication()
        // The cluster is plugged in over USB and allowed, as after the permission prompt.
        val usb = shadowOf(app.getSystemService(Context.USB_SERVICE) as UsbManager)
        val accessory = UsbAccessory("Navi", "Cluster", null, "1", null, "0001")
        usb.setAttachedUsbAccessory(accessory)
        usb.grantPermission(accessory)
        val owner = TestLifecycleOwner()
        // Bound to loopback on port 0, so a free port is picked and passed as the UDP endpoint
        // below.
        DatagramSocket(0, InetAddress.getByName("127.0.0.1")).use { udp ->
            udp.soTimeout = 10_000
            // The snapshot is published before attach, so these values are in place before the
            // sink is enabled.
            ClusterPluginRuntime.publishHud(
                ClusterHudSnapshot(routeActive = true, speedKmh = 72.0, maneuverType = "turn_left", maneuverDistanceM = 350.0),
            )
            startFresh(ClusterPluginRuntime, "initStarted")
            ClusterPluginRuntime.attach(app, owner)
            owner.moveTo(Lifecycle.State.STARTED)
            // Initialization happens after the owner reaches STARTED; awaitTrue polls the ui state
            // until it is set.
            awaitTrue("initialized") { ClusterPluginRuntime.ui.value.initialized }
            // As on the panel: the UDP endpoint, the sink, then the switch.
            assertEquals("OK", ClusterPluginRuntime.setEndpoints(app, "127.0.0.1", udp.localPort, "127.0.0.1", 55556))
            assertTrue(ClusterPluginRuntime.setSinkKind(app, ClusterSinkKindFfi.JSON_UDP).startsWith("OK"))
            assertTrue(ClusterPluginRuntime.setEnabled(app, true).startsWith("OK"))

            // 65,536 bytes holds any UDP datagram, so the JSON cannot be truncated.
            val packet = DatagramPacket(ByteArray(65_536), 65_536)
            udp.receive(packet)
            val sent = JSONObject(String(packet.data, 0, packet.length))
            // Exact comparison with a delta of 0.0 suffices, because 72.0 is exactly representable
            // in JSON and in a Double.
            assertEquals(72.0, sent.getDouble("speedKmh"), 0.0)
            assertEquals("turn_left", sent.getString("maneuverType"))
            assertEquals(350.0, sent.getDouble("maneuverDistanceM"), 0.0)
        }

        // On the USB sink the same guidance is queued as NDJSON and written to the accessory.
        ClusterPluginRuntime.setSinkKind(app, ClusterSinkKindFfi.USB_NDJSON)
        val written = File(RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile(), "usb-accessory-file")
        // Waits for a newline, so that at least one complete NDJSON line exists before the first
        // one is parsed.
        awaitTrue("a line on the accessory") { written.isFile && written.readText().contains('\n') }
        val line = JSONObject(written.readLines().first())
        assertEquals("turn_left", line.getString("maneuverType"))
        awaitTrue("the USB status") { ClusterPluginRuntime.ui.value.usbStatus.orEmpty().startsWith("USB: wrote") }
        // The sink choice is also saved in MapHudPrefs.
        assertEquals(ClusterSinkKindFfi.USB_NDJSON, MapHudPrefs.loadClusterSinkKind(app))
        // Ends the owner's lifecycle at the close of the test.
        owner.moveTo(Lifecycle.State.DESTROYED)
    }
}
