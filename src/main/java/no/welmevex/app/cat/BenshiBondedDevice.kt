package no.welmevex.app.cat

/** A bonded (paired) device the connect picker can offer. */
data class BenshiBondedDevice(
    val name: String,
    val address: String,
    /** Whether the device advertises the Serial Port Profile UUID. */
    val advertisesSpp: Boolean,
)
