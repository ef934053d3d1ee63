package no.welmevex.app

/**
 * Geofabrik extract paths and URLs. The server is `NAVI_SERVER_BASE` when that is set (the
 * native side reads the same setting), else Geofabrik itself.
 */
object GeofabrikDownloadCatalog {
    fun baseUrl(): String =
        (System.getenv("NAVI_SERVER_BASE")?.takeIf { it.isNotBlank() } ?: "https://download.geofabrik.de/")
            .trimEnd('/') + "/"

    /** " /Europe/Norway-latest.osm.pbf/ " → "europe/norway". */
    fun canonicalizePath(path: String): String =
        path.trim().trim('/').lowercase().removeSuffix(".osm.pbf").removeSuffix("-latest").trim('/')

    /** File name of a region's extract, as Geofabrik names it. */
    fun pbfFileName(path: String): String = canonicalizePath(path).substringAfterLast('/') + "-latest.osm.pbf"

    fun pbfUrl(path: String): String = baseUrl() + canonicalizePath(path) + "-latest.osm.pbf"
}
