/*
 * Opens a Bluetooth pipe to the bonded device with the given MAC and hands it to the native cat
 * plugin, returning its result string or a failure message.
 */
package no.welmevex.app

import android.content.Context
import java.io.IOException
import uniffi.navi.catPluginConnectBenshi
import uniffi.navi.catPluginDisconnect

internal fun connectBenshi(
    context: Context,
    mac: String,
    mobileDev: UByte,
    friendly: String,
): String {
    // This runs before the try, so the old link is dropped even when the new one fails.
    catPluginDisconnect()
    return try {
        val device = no.welmevex.app.cat.BenshiBluetooth.bondedDevice(context, mac)
        val pipe = no.welmevex.app.cat.BenshiBluetooth.openPipe(device)
        catPluginConnectBenshi(mobileDev, pipe)
    } catch (e: IOException) {
        "FAIL: $friendly $mac: ${e.message}"
    } catch (_: SecurityException) {
        context.getString(R.string.cat_benshi_permission_denied)
    }
}
