// Stand-in for the online servers the app talks to (see StubServer.kt): the catalog and listing
// answers that the download calls of stubs/navi read, computed from the files of the served
// directory each time they are asked for. A file that lies at the asked path is served instead.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.time.Instant
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** The pack server's MWM and pack catalogs and Geofabrik's update state, from the served files. */
object DownloadCatalogs {
    private const val PBF_SUFFIX = "-latest.osm.pbf"
    private const val SIDECAR_SUFFIX = ".navi-sidecar.v1.zst"
    private val VERSION_DIR = Regex("\\d{1,6}")
    private val STATE = Regex("/(.+)-updates/state\\.txt")

    /** Answers [ex] when its path names a catalog or listing; false when it doesn't. */
    fun handle(ex: HttpExchange, root: File): Boolean {
        val path = ex.requestURI.path
        if (File(root, path.trimStart('/')).isFile) return false
        val (type, body) = when {
            path == "/mwm/catalog.json" -> "application/json" to mwmCatalog(root).toString()
            path == "/packs/catalog.json" -> "application/json" to packCatalog(root).toString()
            else -> STATE.matchEntire(path)?.let { m -> updateState(File(root, m.groupValues[1] + PBF_SUFFIX)) }
                ?.let { "text/plain" to it } ?: return false
        }
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
        return true
    }

    /**
     * The latest release under `mwm/<version>/` (1-6 digits): each subdirectory is a region
     * (`europe_norway`) whose `<leaf>.mwm` files, with a `<leaf>.navi-sidecar.v1.zst` beside them,
     * are its leaves; `World.mwm` in the release directory is its world map.
     */
    fun mwmCatalog(root: File): JSONObject {
        val release = File(root, "mwm").listFiles { f -> f.isDirectory && VERSION_DIR.matches(f.name) }
            ?.maxByOrNull { it.name.toLong() }
            ?: return JSONObject().put("version", "").put("regions", JSONArray())
        val regions = JSONArray()
        release.listFiles { f -> f.isDirectory }.orEmpty().sortedBy { it.name }.forEach { region ->
            val leaves = JSONArray()
            var total = 0L
            region.listFiles { f -> f.isFile && f.name.endsWith(".mwm") }.orEmpty().sortedBy { it.name }.forEach { leaf ->
                val item = JSONObject().put("id", leaf.nameWithoutExtension).put("bytes", leaf.length()).put("url", rel(root, leaf))
                val sidecar = File(region, leaf.nameWithoutExtension + SIDECAR_SUFFIX)
                if (sidecar.isFile) item.put("sidecar_url", rel(root, sidecar)).put("sidecar_bytes", sidecar.length())
                total += leaf.length() + sidecar.length()
                leaves.put(item)
            }
            val name = region.name.substringAfterLast('_').replaceFirstChar { it.uppercase() }
            regions.put(JSONObject().put("id", region.name).put("display_name", name).put("total_bytes", total).put("leaves", leaves))
        }
        val out = JSONObject().put("version", release.name).put("regions", regions)
        val world = File(release, "World.mwm")
        if (world.isFile) out.put("world", JSONObject().put("url", rel(root, world)).put("bytes", world.length()))
        return out
    }

    /**
     * Every region extract `<region>-latest.osm.pbf` served, with the box of its nodes (`bbox`:
     * min lat, min lon, max lat, max lon) and the ISO code of the country its path names
     * (`europe/norway/...` → `NO`, by the JDK's English country names); the generation is the
     * newest one's time.
     */
    fun packCatalog(root: File): JSONObject {
        val extracts = root.walkTopDown().filter { it.isFile && it.name.endsWith(PBF_SUFFIX) }.sortedBy { rel(root, it) }.toList()
        val regions = JSONArray()
        extracts.forEach {
            val id = rel(root, it).removeSuffix(PBF_SUFFIX)
            val region = JSONObject().put("id", id).put("url", rel(root, it)).put("bytes", it.length())
            OsmXmlPlaces.bounds(it)?.let { b -> region.put("bbox", JSONArray(b.toList())) }
            countryIso(id)?.let { iso -> region.put("country", iso) }
            regions.put(region)
        }
        return JSONObject().put("generation", (extracts.maxOfOrNull { it.lastModified() } ?: 0L).div(1000).toString()).put("regions", regions)
    }

    /** The ISO code of the country a Geofabrik path names in its second part; null for none. */
    private fun countryIso(path: String): String? {
        val name = path.split('/').getOrNull(1) ?: return null
        return Locale.getISOCountries().firstOrNull {
            Locale("", it).getDisplayCountry(Locale.ENGLISH).lowercase(Locale.ROOT).replace(' ', '-') == name
        }
    }

    /** Geofabrik's `state.txt` for [extract]: its time in seconds as the sequence number; null without it. */
    fun updateState(extract: File): String? {
        if (!extract.isFile) return null
        val seconds = extract.lastModified() / 1000
        return "sequenceNumber=$seconds\ntimestamp=${Instant.ofEpochSecond(seconds).toString().replace(":", "\\:")}\n"
    }

    private fun rel(root: File, file: File): String = file.relativeTo(root).invariantSeparatorsPath
}
