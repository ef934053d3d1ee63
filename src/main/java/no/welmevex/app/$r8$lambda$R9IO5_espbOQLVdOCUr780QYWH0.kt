package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Tools → the edits of the Country field (ExternalSyntheticLambda334). */
@Suppress("UNCHECKED_CAST")
fun `$r8$lambda$R9IO5_espbOQLVdOCUr780QYWH0`(country: MutableState<*>, value: String?): Any? {
    (country as MutableState<String>).value = value.orEmpty()
    return Unit
}
