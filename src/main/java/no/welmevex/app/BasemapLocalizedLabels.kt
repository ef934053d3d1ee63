/*
 * Builds MapLibre label expressions that choose a feature's name field by locale and applies them
 * to a loaded style's symbol layers. preferredNameKeys ranks the tag keys, nameCoalesce turns that
 * ranking into a coalesce expression, and applyToStyle sets it as the text field of each matching
 * symbol layer. The object keeps no state between calls.
 */
package no.welmevex.app

import android.util.Log
import java.util.Locale
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.layers.SymbolLayer

/**
 * Picks the best `name:*` field from OSM/OpenMapTiles vector tiles for the user's
 * locale, then falls back progressively so non-Latin scripts still render when the
 * app language matches and Latin labels stay readable elsewhere.
 */
object BasemapLocalizedLabels {

    private const val TAG = "BasemapLocalizedLabels"

    /** OpenMapTiles/OSM vector labels: `{name:lang, int_name, name:en, …}`. */
    fun preferredNameKeys(locale: Locale = Locale.getDefault()): List<String> {
        // A blank language falls back to "en".
        val lang = locale.language.lowercase().ifBlank { "en" }
        val country = locale.country.lowercase()
        val out = mutableListOf<String>()

        // For nb_NO this adds name:nb-no and then name:nb-NO before the bare name:nb.
        if (country.isNotBlank()) {
            out += "name:${lang}-$country"
            out += "name:$lang-${country.uppercase()}"
        }
        out += "name:$lang"
        // Norwegian codes point at each other, so nb adds name:no and no adds name:nb.
        when (lang) {
            "nb" -> out += "name:no"
            "nn" -> out += "name:no"
            "no" -> out += "name:nb"
        }
        // Languages in NON_LATIN_LANGS get no Latin fallbacks, so their labels go straight from
        // the language keys to plain "name".
        if (lang !in NON_LATIN_LANGS) {
            out += listOf("int_name", "name:en", "name:latin")
            out += LATIN_NAME_FALLBACK_LANGS.map { "name:$it" }
        }
        // distinct keeps each key's first position, so for nb the repeated name:nb and name:no
        // from the fallback list are dropped.
        return out.distinct()
    }

    fun nameCoalesce(locale: Locale = Locale.getDefault(), includeRef: Boolean = false): Expression {
        val keys = preferredNameKeys(locale).map { Expression.get(it) }
        val chain = buildList {
            addAll(keys)
            // Plain "name" always comes after every locale key. Roads also try "ref" last.
            add(Expression.get("name"))
            if (includeRef) add(Expression.get("ref"))
        }
        return Expression.coalesce(*chain.toTypedArray())
    }

    fun applyToStyle(style: Style, locale: Locale = Locale.getDefault()) {
        val placeLabel = nameCoalesce(locale, includeRef = false)
        val roadLabel = nameCoalesce(locale, includeRef = true)
        var patched = 0
        style.layers.forEach { layer ->
            if (layer !is SymbolLayer) return@forEach
            val id = layer.id.lowercase()
            // House numbers, contours and elevation labels keep their own text field.
            if ("housenumber" in id || "contour" in id || "elevation" in id) return@forEach
            val isRoad = "road" in id || "highway" in id || "street" in id
            try {
                (layer as SymbolLayer).setProperties(
                    PropertyFactory.textField(if (isRoad) roadLabel else placeLabel),
                )
                patched++
            } catch (e: Exception) {
                Log.w(TAG, "skip layer ${layer.id}: ${e.message}")
            }
        }
        Log.i(TAG, "patched $patched symbol layers locale=$locale")
    }

    private val NON_LATIN_LANGS = setOf(
        // RTL
        "ar", "fa", "ur", "he", "yi",
        // Indic / Southeast Asia
        "hi", "mr", "ne", "bn", "pa", "gu", "ta", "te", "kn", "ml", "si", "th", "lo", "my",
        // Caucasus / Horn of Africa
        "ka", "hy", "am", "ti",
        // East Asia
        "zh", "ja", "ko",
        // Cyrillic / Greek / Slavic script
        "ru", "uk", "be", "bg", "sr", "mk", "el",
    )

    val LATIN_NAME_FALLBACK_LANGS = listOf(
        "fr", "de", "es", "it", "pt", "nl", "ca", "pl", "cs", "sk", "hu", "ro",
        "hr", "sl", "bs", "sq", "sv", "da", "nb", "nn", "no", "fi", "et", "lv",
        "lt", "tr", "id", "ms", "sw", "vi", "af", "eu", "gl", "cy", "ga", "is",
        "mt", "lb", "br", "fy",
    )
}
