/*
 * Turns one missing-map-data finding into a dialog message, using one of three string resources
 * chosen from the suggested region path and the place name.
 */
package no.welmevex.app

import android.content.res.Resources

data class MissingRegionCoverage(
    val role: String,
    val placeName: String,
    val lat: Double,
    val lon: Double,
    val suggestedGeofabrikPath: String,
    val crossRegion: Boolean,
    val message: String,
) {
    fun localizedMessage(resources: Resources): String {
        // Strips whitespace, then slashes, so " /europe/sweden/ " becomes "europe/sweden".
        val path = suggestedGeofabrikPath.trim().trim('/')
        val region = RegionCoverage.displayName(path)
        // A blank place becomes the region name, which selects the plain body message below.
        val place = placeName.ifBlank { region }
        val isSweden = path.lowercase() == "europe/sweden" || path.lowercase().endsWith("/sweden")
        return when {
            // The Sweden case is checked first, so it wins over any place name.
            isSweden ->
                resources.getString(R.string.dialog_map_data_needed_sweden, place)
            place.isNotBlank() && place != region ->
                resources.getString(R.string.dialog_map_data_needed_body_place, region, place)
            else ->
                resources.getString(R.string.dialog_map_data_needed_body, region)
        }
    }
}
