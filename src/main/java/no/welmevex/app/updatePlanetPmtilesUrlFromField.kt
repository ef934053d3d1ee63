package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Tools → the edits of the planet PMTiles URL field (PlanetPmtilesUrlEditLambda). */
@Suppress("UNCHECKED_CAST")
fun updatePlanetPmtilesUrlFromField(planetUrl: MutableState<*>, value: String?): Any? {
    (planetUrl as MutableState<String>).value = value.orEmpty()
    return Unit
}
