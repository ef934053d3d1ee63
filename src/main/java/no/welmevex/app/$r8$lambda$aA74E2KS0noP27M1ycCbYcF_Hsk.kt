package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Tools → the edits of the Region in country field (ExternalSyntheticLambda338). */
@Suppress("UNCHECKED_CAST")
fun `$r8$lambda$aA74E2KS0noP27M1ycCbYcF_Hsk`(regionInCountry: MutableState<*>, value: String?): Any? {
    (regionInCountry as MutableState<String>).value = value.orEmpty()
    return Unit
}
