/*
 * Reports whether the active connection uses Wi‑Fi or Ethernet transport, letting tests override
 * the system lookup.
 */
package no.welmevex.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkUnmetered {
    /**
     * A non-null value is returned as is; volatile makes a value set on a test thread visible
     * elsewhere.
     */
    @Volatile
    internal var forceForTests: Boolean? = null

    /**
     * True when the active network uses Wi‑Fi or Ethernet transport.
     */
    fun isWifiOrEthernet(context: Context): Boolean {
        forceForTests?.let { return it }
        // Missing service, network or capabilities each yield false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        val net = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(net) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
}
