/*
 * Keys the leg cache by both endpoints rounded to 1e-7° plus flags, so data-class equality merges
 * nearly identical legs.
 */
package no.welmevex.app

data class TunnelLegCacheKey(
    val fromLatE7: Long,
    val fromLonE7: Long,
    val toLatE7: Long,
    val toLonE7: Long,
    val flags: TunnelLegFlags,
)
