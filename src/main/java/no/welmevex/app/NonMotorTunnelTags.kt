package no.welmevex.app

/** Parsed OSM tags for tunnel policy (when [tunnel] is set). */
internal data class NonMotorTunnelTags(
    val tunnel: String? = null,
    val highway: String? = null,
    val foot: String? = null,
    val bicycle: String? = null,
    val sidewalk: String? = null,
    val footway: String? = null,
    val hasYesFoot: Boolean = false,
    val hasYesBicycle: Boolean = false,
    val hasSidewalkType: Boolean = false,
)
