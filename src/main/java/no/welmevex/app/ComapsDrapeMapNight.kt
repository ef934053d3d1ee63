package no.welmevex.app

/**
 * Adapt a [ComapsDrape.Backend] into the night-resolver's `(lat, lon,
 * utcSeconds) -> Boolean` shape for [resolveDrapeNight].
 */
internal fun useDrapeNight(backend: ComapsDrape.Backend): (Double, Double, Long) -> Boolean =
    backend::isDayAt
