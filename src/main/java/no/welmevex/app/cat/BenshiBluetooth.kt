package no.welmevex.app.cat

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import java.io.IOException

/** Bluetooth permission + bonded-device listing for the Benshi radio connect
 *  flow. */
object BenshiBluetooth {
    /** Runtime permissions to request, by API level. BLUETOOTH_CONNECT is the
     *  only runtime Bluetooth permission (API 31+). */
    fun runtimePermissions(sdkInt: Int = Build.VERSION.SDK_INT): Array<String> =
        if (sdkInt >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            // Below API 31 nothing is requested at runtime, so hasPermission is true there.
            emptyArray()
        }

    /** Whether every permission [runtimePermissions] asks for is granted. */
    fun hasPermission(context: Context): Boolean =
        runtimePermissions().all {
            ContextCompat.checkSelfPermission(context, it) ==
                PackageManager.PERMISSION_GRANTED
        }

    /** The system's bonded devices, flagged for whether each advertises SPP,
     *  or `null` when Bluetooth is unusable (no permission, no adapter, radio
     *  off) — distinct from "adapter fine, nothing paired" which returns `[]`.
     *  SPP-advertising devices sort first. */
    fun bondedDevices(context: Context): List<BenshiBondedDevice>? {
        // Permission is checked before touching the adapter, since reading bonded devices needs
        // BLUETOOTH_CONNECT on API 31 and up.
        if (!hasPermission(context)) return null
        val adapter = context.getSystemService(BluetoothManager::class.java)
            ?.adapter ?: return null
        if (!adapter.isEnabled) return null
        // A null bonded set counts as nothing paired rather than unusable. SPP devices then sort
        // first, with ties ordered by name.
        return adapter.bondedDevices
            .orEmpty()
            .map { device ->
                BenshiBondedDevice(
                    // device.name is nullable; fall back to the MAC so a blank
                    // name can't leave the picker rendering an empty row.
                    name = device.name.orEmpty().ifBlank { device.address },
                    address = device.address,
                    advertisesSpp = device.uuids
                        .orEmpty()
                        .any { it.uuid == BenshiRfcommTransport.SPP_UUID },
                )
            }
            .sortedWith(
                compareByDescending<BenshiBondedDevice> { it.advertisesSpp }
                    .thenBy { it.name },
            )
    }

    /** Resolve [address] to a currently-bonded [BluetoothDevice]. Throws
     *  [IOException] when Bluetooth is unusable or the device isn't paired. */
    @Throws(IOException::class)
    fun bondedDevice(context: Context, address: String): BluetoothDevice {
        // These are the same checks as bondedDevices, but each failure throws with its own reason
        // instead of returning null.
        if (!hasPermission(context)) throw IOException("Bluetooth permission denied")
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter
            ?: throw IOException("no Bluetooth adapter")
        if (!adapter.isEnabled) throw IOException("Bluetooth is off")
        return adapter.bondedDevices.orEmpty().firstOrNull {
            // The match ignores case, so an address differing only in hex-letter case still
            // resolves.
            it.address.equals(address, ignoreCase = true)
        } ?: throw IOException("$address is not paired")
    }

    /** Connect an RFCOMM transport to [device] and wrap it as a byte pipe. */
    @Throws(IOException::class)
    fun openPipe(device: BluetoothDevice): BenshiRfcommPipe {
        val transport = BenshiRfcommTransport(BluetoothBenshiSocketFactory(device))
        // Connect before wrapping, because the pipe only forwards I/O and never connects the
        // transport itself.
        transport.connect()
        return BenshiRfcommPipe(transport)
    }
}
