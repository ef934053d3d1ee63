// Stand-in for the servers the app and its native library talk to (pack server, region downloads,
// PMTiles host, online place search, ...), which can't be reached here. It serves, on 127.0.0.1, the
// files of one directory (with HTTP range requests) and answers the requests that the callers make,
// computed from the files in that directory. Tests and the start command run it on the port that
// NAVI_SERVER_BASE names.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.text.Normalizer
import kotlin.math.cos
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

/** Serves [root] on 127.0.0.1:[port]; [port] 0 picks a free one. */
class StubServer(private val root: File, port: Int = portFromEnv()) {
    /**
     * Binds only the loopback address, with backlog 0 (the system default); for port 0 the `port`
     * getter reads the port the socket actually got.
     */
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The port it listens on. */
    val port: Int get() = server.address.port

    init {
        // One context on "/" takes every path; a failure inside `handle` becomes a bare 500, and
        // the exchange is closed either way.
        server.createContext("/") { ex ->
            runCatching { handle(ex) }.onFailure { ex.sendResponseHeaders(500, -1) }
            ex.close()
        }
    }

    /**
     * Returns the same server, so callers can write `StubServer(dir).start()` and then read
     * `port`.
     */
    fun start(): StubServer = apply { server.start() }

    /**
     * Delay 0: exchanges still in progress are not waited for.
     */
    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        val query = parseQuery(uri)
        // The two geocoding paths come first; then the computed catalogs, which step aside when a
        // real file lies at the path; then plain files.
        when (uri.path) {
            "/search" -> sendJson(ex, search(query["q"].orEmpty(), query["limit"]?.toIntOrNull() ?: 10).toString())
            "/reverse" -> sendJson(ex, reverse(query["lat"]?.toDoubleOrNull(), query["lon"]?.toDoubleOrNull()).toString())
            else -> if (!DownloadCatalogs.handle(ex, root)) sendFile(ex, File(root, uri.path.trimStart('/')))
        }
    }

    /** Nominatim-style (jsonv2) search over the named places: whole name, then prefix, then substring. */
    private fun search(q: String, limit: Int): JSONArray {
        // Query and names are folded alike, so "Zürich" and "zurich" match.
        val needle = fold(q)
        val out = JSONArray()
        // A blank query gives an empty array without reading any file.
        if (needle.isBlank()) return out
        // Every served file is parsed again on each request; nothing is cached.
        OsmXmlPlaces.readDir(root)
            .mapNotNull { p ->
                val name = fold(p.name)
                // For needle "oslo": "oslo" ranks 0, "oslo sentrum" and "gamle oslo" rank 1 (a
                // word starts with it), "nyoslo" ranks 2, and other names are dropped.
                val rank = when {
                    name == needle -> 0
                    name.startsWith(needle) || name.split(' ').any { it.startsWith(needle) } -> 1
                    name.contains(needle) -> 2
                    else -> return@mapNotNull null
                }
                // Results sort by rank, then by unfolded name; a limit of 0 or less still returns
                // one result.
                rank to p
            }
            .sortedWith(compareBy({ it.first }, { it.second.name }))
            .take(limit.coerceAtLeast(1))
            .forEach { out.put(placeJson(it.second)) }
        return out
    }

    /** The nearest named place, or Nominatim's error object when there is none. */
    private fun reverse(lat: Double?, lon: Double?): JSONObject {
        // A missing or unparsable coordinate gives the same error object as having no places.
        if (lat == null || lon == null) return JSONObject().put("error", "Unable to geocode")
        // If two places are equally near, the first one read wins.
        val best = OsmXmlPlaces.readDir(root).minByOrNull { distM(lat, lon, it.lat, it.lon) }
            ?: return JSONObject().put("error", "Unable to geocode")
        return placeJson(best)
    }

    private fun placeJson(p: OsmPlace): JSONObject {
        // The first listed key the place has, else its first other tag key in the map's order,
        // else "place"; so {name, amenity=cafe} gives category "amenity" and type "cafe".
        val category = listOf("place", "amenity", "shop", "tourism", "highway", "railway").firstOrNull { p.tags.containsKey(it) }
            ?: p.tags.keys.firstOrNull { it != "name" } ?: "place"
        val address = JSONObject()
        // Copies address tags without their prefix, so "addr:street" becomes "street".
        p.tags.forEach { (k, v) -> if (k.startsWith("addr:")) address.put(k.removePrefix("addr:"), v) }
        // Joins name, street and city, skipping blank parts, e.g. "Café, Main St" when there is no
        // city.
        val display = listOf(p.name, p.tags["addr:street"], p.tags["addr:city"]).filterNot { it.isNullOrBlank() }.joinToString(", ")
        // Coordinates are sent as strings, and place_id repeats the OSM id.
        return JSONObject()
            .put("place_id", p.id)
            .put("osm_type", p.type)
            .put("osm_id", p.id)
            .put("lat", p.lat.toString())
            .put("lon", p.lon.toString())
            .put("category", category)
            .put("type", p.tags[category] ?: "yes")
            .put("name", p.name)
            .put("display_name", display)
            .put("address", address)
    }

    /** The file with range support (bytes=a-b, a-, -n); 404 when it is missing. */
    private fun sendFile(ex: HttpExchange, file: File) {
        // The canonical path resolves ".." and links, so the file must resolve under root's
        // canonical path.
        val canonical = file.canonicalFile
        if (!canonical.path.startsWith(root.canonicalPath) || !canonical.isFile) {
            ex.sendResponseHeaders(404, -1)
            return
        }
        val size = canonical.length()
        // Only one "bytes=a-b" range is understood; any other Range value does not match, and the
        // whole file is sent with 200.
        val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
        var start = 0L
        // For an empty file, end is -1 and len is 0, so a plain GET gets 200 with no body.
        var end = size - 1
        if (range != null) {
            val (a, b) = range.destructured
            // Suffix form: "-500" on 1000 bytes gives 500-999; "bytes=-" gives start = size, hence
            // 416.
            if (a.isEmpty()) start = (size - (b.toLongOrNull() ?: 0L)).coerceAtLeast(0L)
            else { start = a.toLong(); if (b.isNotEmpty()) end = minOf(b.toLong(), size - 1) }
            // Also catches any range on an empty file, since start 0 >= size 0.
            if (start >= size || start > end) {
                ex.responseHeaders.add("Content-Range", "bytes */$size")
                ex.sendResponseHeaders(416, -1)
                return
            }
            ex.responseHeaders.add("Content-Range", "bytes $start-$end/$size")
        }
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        val len = end - start + 1
        val head = ex.requestMethod == "HEAD"
        // In HttpServer, length -1 means no body, while 0 would mean chunked; so HEAD and empty
        // ranges send -1.
        ex.sendResponseHeaders(if (range != null) 206 else 200, if (head || len == 0L) -1 else len)
        if (head || len == 0L) return
        canonical.inputStream().use { input ->
            input.skip(start)
            val buf = ByteArray(64 * 1024)
            var left = len
            while (left > 0) {
                // Reads at most what is left, in 64 KiB chunks, and stops early if the file ends
                // first.
                val n = input.read(buf, 0, minOf(buf.size.toLong(), left).toInt())
                if (n < 0) break
                ex.responseBody.write(buf, 0, n)
                left -= n
            }
        }
    }

    private fun sendJson(ex: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        // The length is the UTF-8 byte count, not the character count.
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** The port of NAVI_SERVER_BASE (default http://127.0.0.1:8700/). */
        fun portFromEnv(): Int =
            URI(System.getenv("NAVI_SERVER_BASE")?.takeIf { it.isNotBlank() } ?: "http://127.0.0.1:8700/").port.takeIf { it > 0 } ?: 8700

        /**
         * "q=gamle+oslo&limit" gives q = "gamle oslo" and limit = "", which falls back to 10; a
         * repeated key keeps its last value.
         */
        private fun parseQuery(uri: URI): Map<String, String> =
            uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('=')
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }

        /** Lower case without accents, for matching names. */
        private fun fold(s: String): String =
            Normalizer.normalize(s.trim().lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")

        private fun distM(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            // Flat-earth estimate at 111,320 m per degree, with longitude scaled by the cosine of
            // the mean latitude; 0.01° of latitude is about 1113 m. It is enough for ranking
            // nearby places.
            val dy = (lat2 - lat1) * 111_320.0
            val dx = (lon2 - lon1) * 111_320.0 * cos(Math.toRadians((lat1 + lat2) / 2))
            return sqrt(dx * dx + dy * dy)
        }
    }
}
