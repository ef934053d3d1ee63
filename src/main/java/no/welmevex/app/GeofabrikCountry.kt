package no.welmevex.app

/**
 * A country's Geofabrik download entry.
 *
 * `iso` and `supportNote` are display-only; `supportNote` is the per-country note shown as is.
 */
data class GeofabrikCountry(
  val label: String,
  val path: String,
  val continent: GeofabrikContinent,
  val iso: String,
  val supportNote: String,
  /** Stable UI test tag for this country's row. */
  val testTag: String,
)
