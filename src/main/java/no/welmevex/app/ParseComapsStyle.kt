/*
 * Parses JSON with a small recursive-descent reader that moves one shared cursor, pos, through the
 * text. value() skips whitespace and picks obj, arr, string or literal from the next character.
 * Each of these consumes exactly its own text and leaves pos just past it. Any malformed input
 * throws, and the extension function's runCatching turns that into null.
 */
package no.welmevex.app

/**
 * Parses style JSON text into a [JStyle] tree, keeping member order and duplicate keys; null when
 * the text is not one well-formed JSON value.
 */
fun String.parseComapsStyle(): JStyle? =
    runCatching {
        val parser = StyleJsonParser(this)
        val value = parser.value()
        parser.skipSpace()
        // Without this check, "{} x" would parse as an empty object. Whitespace after the value is
        // still accepted.
        if (!parser.atEnd()) error("trailing text at ${parser.pos}")
        value
    }.getOrNull()

/** A small recursive-descent JSON reader over [text]. */
private class StyleJsonParser(private val text: String) {
    var pos = 0

    fun atEnd() = pos >= text.length

    fun skipSpace() {
        while (!atEnd() && text[pos].isWhitespace()) pos++
    }

    fun value(): JStyle {
        skipSpace()
        if (atEnd()) error("unexpected end")
        return when (text[pos]) {
            '{' -> obj()
            '[' -> arr()
            '"' -> JStyle.Str(string())
            else -> literal()
        }
    }

    private fun obj(): JStyle.Obj {
        pos++
        val fields = ArrayList<JMapField>()
        skipSpace()
        // The empty object is handled before the loop. "{,}" and a trailing comma still fail,
        // because string() requires an opening quote.
        if (text.getOrNull(pos) == '}') { pos++; return JStyle.Obj(fields) }
        while (true) {
            skipSpace()
            val key = string()
            skipSpace()
            expect(':')
            fields += JMapField(key, value())
            skipSpace()
            if (text.getOrNull(pos) == ',') { pos++; continue }
            expect('}')
            return JStyle.Obj(fields)
        }
    }

    private fun arr(): JStyle.Arr {
        pos++
        val items = ArrayList<JStyle>()
        skipSpace()
        if (text.getOrNull(pos) == ']') { pos++; return JStyle.Arr(items) }
        while (true) {
            items += value()
            skipSpace()
            if (text.getOrNull(pos) == ',') { pos++; continue }
            expect(']')
            return JStyle.Arr(items)
        }
    }

    private fun string(): String {
        expect('"')
        val out = StringBuilder()
        while (true) {
            if (atEnd()) error("unterminated string")
            val c = text[pos++]
            when (c) {
                '"' -> return out.toString()
                '\\' -> {
                    val e = text[pos++]
                    // Escapes other than these, such as \" or \\, fall to else and append the
                    // escaped character itself.
                    when (e) {
                        'n' -> out.append('\n')
                        't' -> out.append('\t')
                        'r' -> out.append('\r')
                        'b' -> out.append('\b')
                        'f' -> out.append('\u000c')
                        'u' -> { out.append(text.substring(pos, pos + 4).toInt(16).toChar()); pos += 4 }
                        else -> out.append(e)
                    }
                }
                else -> out.append(c)
            }
        }
    }

    private fun literal(): JStyle.Lit {
        val start = pos
        // A literal runs up to a delimiter or whitespace, so "12x" is one word and is rejected,
        // while "1e3" passes the number test.
        while (!atEnd() && text[pos] !in ",]}" && !text[pos].isWhitespace()) pos++
        val word = text.substring(start, pos)
        if (word != "true" && word != "false" && word != "null" && word.toDoubleOrNull() == null) {
            error("bad literal '$word' at $start")
        }
        // The literal keeps its source text, so 1.50 stays "1.50" rather than becoming a double.
        return JStyle.Lit(word)
    }

    private fun expect(c: Char) {
        if (text.getOrNull(pos) != c) error("expected '$c' at $pos")
        pos++
    }
}
