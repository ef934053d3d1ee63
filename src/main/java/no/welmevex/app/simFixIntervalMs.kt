package no.welmevex.app

/**
 * Time between simulated fixes: the drape map animates between fixes itself and gets them twice
 * a second; the MapLibre path once a second, as a phone GPS delivers them.
 */
fun simFixIntervalMs(mwmDrapeMap: Boolean): Long = if (mwmDrapeMap) 500L else 1_000L
