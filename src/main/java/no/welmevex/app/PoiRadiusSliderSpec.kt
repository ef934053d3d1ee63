package no.welmevex.app

/** Slider range for the current POI-radius unit; [hours] tells whether the unit is hours. */
internal data class PoiRadiusSliderSpec(
    val min: Float,
    val max: Float,
    val hours: Boolean,
)
