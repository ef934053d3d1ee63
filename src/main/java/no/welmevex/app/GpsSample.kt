package no.welmevex.app

/**
 * One raw location fix. `tMs` is the fix time in milliseconds.
 */
data class GpsSample(
  val tMs: Long,
  val lat: Double,
  val lon: Double,
  val accuracyM: Float? = null,
  val speedMps: Double? = null,
  val bearingDeg: Double? = null,
  val available: Boolean = true,
)
