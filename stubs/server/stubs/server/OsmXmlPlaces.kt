// Stand-in for the online servers the app talks to (see StubServer.kt): reads the named places and the
// box of the nodes of the OSM XML files that the stand-in serves. Map files here hold OSM XML text,
// whatever their name (`<region>-latest.osm.pbf` included); a file that isn't OSM XML gives no places.
package stubs.server

import java.io.File
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/** One named OSM node or way (at its first node) with its tags. */
data class OsmPlace(val id: Long, val type: String, val lat: Double, val lon: Double, val tags: Map<String, String>) {
    val name: String get() = tags["name"].orEmpty()
}

/** Reads the named nodes and ways, and the box of the nodes, of OSM XML files. */
object OsmXmlPlaces {
    /** The named places of every file under [dir] (recursively) that parses as OSM XML. */
    fun readDir(dir: File): List<OsmPlace> =
        dir.walkTopDown().filter { it.isFile }.flatMap { read(it) }.toList()

    /** The box of [file]'s nodes (min lat, min lon, max lat, max lon); null without nodes or OSM XML. */
    fun bounds(file: File): DoubleArray? = runCatching {
        val box = doubleArrayOf(90.0, 180.0, -90.0, -180.0)
        var any = false
        SAXParserFactory.newInstance().newSAXParser().parse(file, object : DefaultHandler() {
            override fun startElement(uri: String, local: String, qName: String, a: Attributes) {
                if (qName != "node") return
                val lat = a.getValue("lat")?.toDoubleOrNull() ?: return
                val lon = a.getValue("lon")?.toDoubleOrNull() ?: return
                box[0] = minOf(box[0], lat); box[1] = minOf(box[1], lon)
                box[2] = maxOf(box[2], lat); box[3] = maxOf(box[3], lon)
                any = true
            }
        })
        box.takeIf { any }
    }.getOrNull()

    /** The named places of [file]; empty when it isn't OSM XML. */
    fun read(file: File): List<OsmPlace> = runCatching {
        val nodes = HashMap<Long, Pair<Double, Double>>()
        val out = ArrayList<OsmPlace>()
        val handler = object : DefaultHandler() {
            var id = 0L
            var type = ""
            var lat = 0.0
            var lon = 0.0
            var firstNd: Long? = null
            val tags = LinkedHashMap<String, String>()

            override fun startElement(uri: String, local: String, qName: String, a: Attributes) {
                when (qName) {
                    "node", "way" -> {
                        type = qName
                        id = a.getValue("id")?.toLongOrNull() ?: 0L
                        lat = a.getValue("lat")?.toDoubleOrNull() ?: 0.0
                        lon = a.getValue("lon")?.toDoubleOrNull() ?: 0.0
                        firstNd = null
                        tags.clear()
                        if (qName == "node") nodes[id] = lat to lon
                    }
                    "nd" -> if (firstNd == null) firstNd = a.getValue("ref")?.toLongOrNull()
                    "tag" -> tags[a.getValue("k") ?: ""] = a.getValue("v") ?: ""
                }
            }

            override fun endElement(uri: String, local: String, qName: String) {
                if ((qName != "node" && qName != "way") || tags["name"].isNullOrBlank()) return
                val at = if (qName == "node") lat to lon else firstNd?.let { nodes[it] } ?: return
                out.add(OsmPlace(id, type, at.first, at.second, HashMap(tags)))
            }
        }
        SAXParserFactory.newInstance().newSAXParser().parse(file, handler)
        out
    }.getOrDefault(emptyList())
}
