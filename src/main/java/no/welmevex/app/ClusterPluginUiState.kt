/*
 * Immutable snapshot of the cluster plugin's settings and status texts, defaulting to disabled, a
 * LOG sink and loopback endpoints; updates are made with the data class copy().
 */
package no.welmevex.app

import uniffi.navi.ClusterSinkKindFfi

data class ClusterPluginUiState(
    val enabled: Boolean = false,
    val sinkKind: ClusterSinkKindFfi = ClusterSinkKindFfi.LOG,
    val jsonUdpHost: String = "127.0.0.1",
    val jsonUdpPort: Int = 8765,
    val kuksaHost: String = "127.0.0.1",
    val kuksaPort: Int = 55556,
    val message: String? = null,
    val lastPublishPreview: String? = null,
    val usbStatus: String? = null,
    val initialized: Boolean = false,
)
