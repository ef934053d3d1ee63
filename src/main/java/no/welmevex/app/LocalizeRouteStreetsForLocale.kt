package no.welmevex.app

import android.util.Log
import android.util.Xml
import crosby.binary.BinaryParser
import crosby.binary.Osmformat
import crosby.binary.file.BlockInputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.xmlpull.v1.XmlPullParser

/**
 * Street names of a planned route in the language of [tag] (a BCP 47 tag such as "en-GB"): each
 * "street" and "name" in the maneuvers and simulation samples is replaced by the road's
 * `name:<language>` from the region's map data, an OSM PBF extract under [dataDir] (or OSM XML,
 * which is read when the file is not PBF). Returns the
 * maneuvers (unchanged when nothing matched) and the samples, or null for the samples when the
 * region has no readable map data, so the caller keeps what it has.
 */
suspend fun localizeRouteStreetsForLocale(
    dataDir: File,
    selectedGeofabrikPath: String,
    tag: String,
    packManeuversJson: String,
    packSimSamplesJson: String,
): Pair<String, String?> = withContext(Dispatchers.IO) {
    val language = tag.substringBefore('-').substringBefore('_').lowercase()
    val regionFile = File(dataDir, "packs/${selectedGeofabrikPath.trim('/').lowercase()}-latest.osm.pbf")
        .takeIf { it.isFile } ?: resolveRegionPbf(dataDir)
    val names = regionFile?.let { pbfLocalNames(it, language) ?: localNames(it, language) }
        ?: return@withContext packManeuversJson to null
    Log.i("NaviRoute", "localize streets lang=$language names=${names.size} map=${regionFile.name}")
    relabel(packManeuversJson, names) to relabel(packSimSamplesJson, names)
}

/** name → name:[language] for the named ways of an OSM PBF file; null when it is not one. */
private fun pbfLocalNames(file: File, language: String): Map<String, String>? = runCatching {
    val out = HashMap<String, String>()
    val parser = object : BinaryParser() {
        override fun parseWays(ways: List<Osmformat.Way>) {
            for (way in ways) {
                val tags = (0 until way.keysCount).associate { getStringById(way.getKeys(it)) to getStringById(way.getVals(it)) }
                val name = tags["name"]
                val local = tags["name:$language"]
                if (name != null && local != null) out[name] = local
            }
        }
        override fun parseRelations(rels: List<Osmformat.Relation>) {}
        override fun parseDense(nodes: Osmformat.DenseNodes) {}
        override fun parseNodes(nodes: List<Osmformat.Node>) {}
        override fun parse(header: Osmformat.HeaderBlock) {}
        override fun complete() {}
    }
    file.inputStream().buffered().use { BlockInputStream(it, parser).process() }
    out
}.getOrNull()

/** name → name:[language] for the named ways of an OSM XML file; null when it cannot be read. */
private fun localNames(file: File, language: String): Map<String, String>? = runCatching {
    val out = HashMap<String, String>()
    val tags = HashMap<String, String>()
    val parser = Xml.newPullParser()
    file.reader().use { reader ->
        parser.setInput(reader)
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when {
                parser.eventType == XmlPullParser.START_TAG && parser.name == "way" -> tags.clear()
                parser.eventType == XmlPullParser.START_TAG && parser.name == "tag" ->
                    tags[parser.getAttributeValue(null, "k")] = parser.getAttributeValue(null, "v")
                parser.eventType == XmlPullParser.END_TAG && parser.name == "way" -> {
                    val name = tags["name"]
                    val local = tags["name:$language"]
                    if (name != null && local != null) out[name] = local
                }
            }
        }
    }
    out
}.onFailure { Log.w("NaviRoute", "localize streets: unreadable map ${file.name}: ${it.message}") }.getOrNull()

private fun relabel(json: String, names: Map<String, String>): String {
    val items = runCatching { JSONArray(json.ifBlank { "[]" }) }.getOrNull() ?: return json
    for (i in 0 until items.length()) {
        val item = items.optJSONObject(i) ?: continue
        for (key in listOf("street", "name")) {
            names[item.optString(key)]?.let { item.put(key, it) }
        }
    }
    return items.toString()
}
