/*
 * Serves a repeaters.json from a StubServer on a free port, adds a KML placemark to the drop
 * folder, and runs updateCatRepeater with the GPS in Oslo. A bonded radio is then built over a
 * shadow RFCOMM socket. A daemon thread reads each frame the app writes and answers it. The test
 * checks that programming for the nearest repeater writes channel 7 with LA2O's output frequency.
 */
package no.welmevex.app

import android.Manifest
import android.bluetooth.BluetoothManager
import androidx.compose.runtime.mutableStateOf
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import no.welmevex.app.cat.BenshiRfcommTransport
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import stubs.server.StubServer
import uniffi.navi.catPluginSetEnabled
import uniffi.navi.catPluginStatusJson

/**
 * The CAT plugin as the app starts it and its sheet drives it: "Update repeaters" fetches the
 * server's list and shows the nearest repeaters first; a radio connected over Bluetooth is then
 * tuned to the nearest one.
 */
@RunWith(RobolectricTestRunner::class)
class CatRepeaterUpdateTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun updateFindsTheNearestRepeatersAndTheConnectedRadioIsTunedToTheNearest() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val served = tmp.newFolder("served")
        File(served, "repeaters.json").writeText(
            """{"repeaters": [
                {"callsign": "LA1T", "lat": 60.79, "lon": 11.07, "freq_out_mhz": 145.625, "modulation": "FM", "network_id": "LA5MR"},
                {"callsign": "LA3B", "lat": 60.39, "lon": 5.32, "freq_out_mhz": 145.75, "modulation": "FM", "network_id": "LA5MR"},
                {"callsign": "LA2O", "lat": 59.91, "lon": 10.75, "freq_out_mhz": 145.6, "modulation": "FM", "network_id": "LA5MR"},
                {"callsign": "LA4D", "lat": 59.95, "lon": 10.8, "freq_out_mhz": 434.8, "modulation": "DMR", "network_id": "NO-DMR"}
            ]}""",
        )
        // Port 0 lets the server pick a free port, read back as server.port for the base URL.
        val server = StubServer(served, 0).start()
        val catUi = mutableStateOf(CatUiState())
        // The GPS puck in Oslo.
        val mapState = mutableStateOf(MapRouteState(gpsLat = 59.92, gpsLon = 10.76))
        val status = mutableStateOf("")
        // busy starts true, so the check below shows that the update cleared it.
        val busy = mutableStateOf(true)
        try {
            startFresh(CatBootstrap, "configured")
            CatBootstrap.ensureInitialized(app)
            // A KML export dropped into the repeater folder adds Kongsberg.
            File(CatBootstrap.repeaterDropDir(app), "export.kml").writeText(
                "<kml><Document><Placemark><name>LA6K Kongsberg</name><description>145.7375 MHz FM</description>" +
                    "<Point><coordinates>9.65,59.67,0</coordinates></Point></Placemark></Document></kml>",
            )
            // The payload names the drop folder and a base URL ending in a slash.
            val payload = JSONObject().put("dir", CatBootstrap.repeaterDropDir(app).absolutePath)
                .put("base", "http://127.0.0.1:${server.port}/").toString()
            updateCatRepeater(payload, catUi, app, mapState, status, busy)
            val message = catUi.value.lastMessage
            // Four repeaters come from the server and one comes from the single KML file.
            assertTrue(message, message.startsWith("OK: 4 repeaters") && message.endsWith("1 from 1 KML files"))
            assertFalse(busy.value)
        } finally {
            server.stop()
        }
        // In Oslo, nearest first; Bergen is more than 150 km away.
        val nearby = JSONArray(catUi.value.nearbyJson)
        // LA2O lies 0.01° from the puck in each axis. LA3B is the only entry missing from the
        // list.
        assertEquals(listOf("LA2O", "LA4D", "LA6K", "LA1T"), (0 until nearby.length()).map { nearby.getJSONObject(it).getString("callsign") })
        // In the nearby list, only LA2O and LA1T carry LA5MR, hence 2 members. NO-DMR, held only
        // by LA4D, does not appear.
        assertEquals(listOf("LA5MR" to 2), catUi.value.networkNames.map { it.name to it.members })

        // A paired radio answers over RFCOMM; the plugin programs its scratch channel.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device))
        // The shadow socket for the SPP UUID: outputStreamSink receives what the app writes, and
        // inputStreamFeeder supplies what the app reads.
        val socket = shadowOf(device.createRfcommSocketToServiceRecord(BenshiRfcommTransport.SPP_UUID))
        val programmed = CopyOnWriteArrayList<ByteArray>()
        // The thread is a daemon, so it cannot keep the JVM alive. runCatching ends the loop
        // quietly when readFully's check throws on a closed stream.
        thread(isDaemon = true) {
            runCatching {
                while (true) {
                    val (command, body) = readFrame(socket.outputStreamSink)
                    // Bodies of command 2 are recorded for the programming assertions below.
                    if (command == 2) programmed += body
                    // Command 1 is answered with the name that connectBenshi expects; every other
                    // command gets its own body echoed back.
                    val answer = if (command == 1) "Test radio".toByteArray() else body
                    // The reply header puts the payload length at byte 3 and the command at byte
                    // 7, matching readFrame. toByte wraps sizes above 127, and readFrame's 0xFF
                    // mask restores them up to 255.
                    socket.inputStreamFeeder.write(byteArrayOf(-1, 1, 0, answer.size.toByte(), 0, 0, -128, command.toByte()) + answer)
                    socket.inputStreamFeeder.flush()
                }
            }
        }
        assertTrue(catPluginSetEnabled(true).startsWith("OK"))
        // 7u is the channel number that later appears as the first byte of the programmed body.
        val connected = connectBenshi(app, device.address, 7u, "Test radio")
        assertTrue(connected, connected.startsWith("OK: connected to Test radio"))

        // A null result means the program step reported no failure.
        assertNull(catPluginProgramFailure(1.0, 59.92, 10.76))
        assertEquals(1, programmed.size)
        assertEquals(7, programmed[0][0].toInt())
        // Bytes 1 to 4 are read big-endian, ByteBuffer's default: 145.6 MHz becomes 145,600,000
        // Hz, LA2O's freq_out_mhz.
        assertEquals(145_600_000, ByteBuffer.wrap(programmed[0], 1, 4).int)
        assertEquals("LA2O", JSONObject(catPluginStatusJson()).getString("tuned"))
    }

    /** One frame the app sent: its command and payload. */
    private fun readFrame(input: InputStream): Pair<Int, ByteArray> {
        // Byte 3 holds the payload length, masked to 0–255, and byte 7 holds the command.
        val head = ByteArray(8).also { readFully(input, it) }
        val body = ByteArray(head[3].toInt() and 0xFF).also { readFully(input, it) }
        return (head[7].toInt() and 0xFF) to body
    }

    private fun readFully(input: InputStream, into: ByteArray) {
        var n = 0
        while (n < into.size) {
            // read may return fewer bytes than asked, hence the loop. It returns -1 at end of
            // stream, which fails the check.
            val read = input.read(into, n, into.size - n)
            check(read >= 0) { "closed" }
            n += read
        }
    }
}
