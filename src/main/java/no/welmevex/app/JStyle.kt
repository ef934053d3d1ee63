package no.welmevex.app

import org.json.JSONObject

/**
 * A map style document as a JSON tree that keeps member order and duplicate keys, which the map
 * engine's style files may hold and which org.json would fold away. Numbers, booleans and null
 * stay as their literal text, so a round trip leaves them exactly as they were.
 */
sealed class JStyle {
    data class Obj(val entries: List<JMapField>) : JStyle()

    data class Arr(val items: List<JStyle>) : JStyle()

    data class Str(val value: String) : JStyle()

    /** A number, true, false or null, as written. */
    data class Lit(val text: String) : JStyle()

    /** Compact JSON text of this value. */
    fun serializeJson(): String = StringBuilder().also { write(it) }.toString()

    private fun write(out: StringBuilder) {
        when (this) {
            is Obj -> {
                out.append('{')
                entries.forEachIndexed { i, f ->
                    if (i > 0) out.append(',')
                    out.append(JSONObject.quote(f.key)).append(':')
                    f.value.write(out)
                }
                out.append('}')
            }
            is Arr -> {
                out.append('[')
                items.forEachIndexed { i, v ->
                    if (i > 0) out.append(',')
                    v.write(out)
                }
                out.append(']')
            }
            is Str -> out.append(JSONObject.quote(value))
            is Lit -> out.append(text)
        }
    }
}
