package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * The saved places panel's rename field: each edit becomes the new name that Rename applies.
 * Target of MainActivityKt$$ExternalSyntheticLambda338.
 */
@Suppress("UNCHECKED_CAST")
internal fun `$r8$lambda$aA74E2KS0noP27M1ycCbYcF_Hsk`(newName: MutableState<*>, text: String?) {
    (newName as MutableState<String?>).value = text
}
