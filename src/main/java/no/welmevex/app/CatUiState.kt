/*
 * Holds one immutable snapshot of screen state, with status and nearby results kept as raw JSON
 * text and defaults covering the time before any update arrives.
 */
package no.welmevex.app

import no.welmevex.app.cat.BenshiBondedDevice

/**
 * As a data class, changes are made with copy(), and equality compares every field. The port is
 * kept as text, while rigModel and baudRate are numbers.
 */
data class CatUiState(
    val statusJson: String = """{"connected":false}""",
    val nearbyJson: String = "[]",
    val host: String = "10.0.2.2",
    val port: String = "4532",
    val rigModel: Int = 2,
    val baudRate: Int = 9600,
    val backend: String = "benshi",
    val scratchChannel: Int = 0,
    val benshiAddress: String = "",
    val benshiDevices: List<BenshiBondedDevice> = emptyList(),
    val benshiDevicesNotice: String = "",
    val benshiConnecting: Boolean = false,
    val demoModeDeveloper: Boolean = false,
    val followNetworkId: String = "LA5MR",
    val networkChoice: String = "auto",
    val networkNotice: String = "",
    val repeaterDropPath: String = "",
    val networkNames: List<CatNetworkChip> = emptyList(),
    val lastMessage: String = "",
    val consensusRelocation: Boolean = false,
)
