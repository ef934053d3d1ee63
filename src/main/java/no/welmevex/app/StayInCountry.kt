package no.welmevex.app

/**
 * "Stay in country": the route may only use roads of the country the route starts in.
 */
object StayInCountry {
    /**
     * The ISO codes a plan may cross, or null for no restriction. Null also when the option is on
     * but the start's country is unknown; the caller refuses such a plan.
     */
    fun allowedCountriesForPlan(enabled: Boolean, startCountryIso: String?): List<String>? {
        if (!enabled) return null
        val iso = startCountryIso?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: return null
        return listOf(iso)
    }
}
