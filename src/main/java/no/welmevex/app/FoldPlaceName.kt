package no.welmevex.app

import java.text.Normalizer
import java.util.Locale

/**
 * A place name in the form names are compared in: trimmed, lower case, accents dropped
 * ("Tromsø" stays "tromsø", "Café" becomes "cafe"), so a typed query matches however it is cased.
 */
internal fun foldPlaceName(name: String): String =
    Normalizer.normalize(name.trim().lowercase(Locale.ROOT), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
