package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Tools → the delete-region dialog's Cancel and dismiss (ExternalSyntheticLambda337): nothing is deleted. */
@Suppress("UNCHECKED_CAST")
fun `$r8$lambda$P7e3V3RkgVySEbgJC17O8kUXKrU`(confirmDeleteRegion: MutableState<*>): Any? {
    (confirmDeleteRegion as MutableState<Boolean>).value = false
    return Unit
}
