package no.welmevex.app

/**
 * Keyed group lifecycle for generic content layers. Each named group carries a
 * CONTENT KEY: identical key ⇒ unchanged geometry ⇒ skip push entirely; changed
 * key ⇒ replace.
 */
class DrapeOverlays(private val backend: ComapsDrape.Backend) {
    private val groups = HashMap<String, Long>()   // name → native group
    private val keys = HashMap<String, Int>()      // name → last pushed content key

    /**
     * Each name gets one native group, created on first use and reused afterwards.
     */
    private fun group(name: String): Long =
        groups.getOrPut(name) { backend.createGroup(name) }

    fun marks(name: String, items: List<DrapeMark>) {
        val key = items.hashCode()
        // A missing key never equals an Int, so the first push for a name always goes through.
        if (keys[name] == key) return
        keys[name] = key
        val n = items.size
        val ll = DoubleArray(n * 2)
        val names = Array(n) { "" }
        val icons = IntArray(n)
        val colors = IntArray(n)
        val symbols = Array(n) { "" }
        var anySymbol = false
        items.forEachIndexed { i, m ->
            ll[i * 2] = m.lat; ll[i * 2 + 1] = m.lon
            names[i] = m.name; icons[i] = m.icon; colors[i] = m.color
            val symbol = m.symbol
            if (symbol != null) { symbols[i] = symbol; anySymbol = true }
        }
        // Symbols are only passed when at least one mark has one.
        backend.setMarks(group(name), ll, names, icons, colors, if (anySymbol) symbols else null)
    }

    fun lines(name: String, items: List<DrapeLine>) {
        var key = 1
        // The key folds each line's coordinate content and colour in order: one line with hash h
        // and colour c gives 31 + h + c, and an empty list gives 1.
        for (l in items) key = key * 31 + l.latlon.contentHashCode() + l.argb
        if (keys[name] == key) return
        keys[name] = key
        // Coordinates are interleaved lat/lon pairs, so each count is in points: 6 doubles give 3.
        val counts = IntArray(items.size) { items[it].latlon.size / 2 }
        val total = items.sumOf { it.latlon.size }
        val flat = DoubleArray(total)
        var off = 0
        for (l in items) { l.latlon.copyInto(flat, off); off += l.latlon.size }
        val colors = IntArray(items.size) { items[it].argb }
        val widths = FloatArray(items.size) { items[it].widthPx }
        backend.setTracks(group(name), counts, flat, colors, widths)
    }

    /** Clears all content keys so the next push of every group goes through. */
    fun invalidate() = keys.clear()
}
