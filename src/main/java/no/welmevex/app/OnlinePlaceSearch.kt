package no.welmevex.app

import android.content.Context
import android.util.Log
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.PlaceHit

/**
 * The online place search: Nominatim-style `/search` and `/reverse` requests (jsonv2) to the
 * server the user set, sent through [OnlinePlaceSearchLimiter] (at most one a second, answers
 * cached, a newer request replacing one still waiting) over [UrlConnectionHttpClient].
 *
 * Its two settings (on/off, and the server's base URL; empty means no online calls) live in the
 * app's preferences. It is off until the user turns it on; the default server is the public
 * Nominatim one.
 */
object OnlinePlaceSearch {
    private const val TAG = "NaviSearch"
    private const val PREFS = "navi_online_place_search"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_BASE_URL = "base_url"
    private const val DEFAULT_BASE_URL = "https://nominatim.openstreetmap.org"

    internal val limiter = OnlinePlaceSearchLimiter()
    private val client: OnlineHttpClient = UrlConnectionHttpClient

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, false)

    fun setEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    fun baseUrl(context: Context): String = prefs(context).getString(KEY_BASE_URL, DEFAULT_BASE_URL).orEmpty()

    fun setBaseUrl(context: Context, baseUrl: String) {
        prefs(context).edit().putString(KEY_BASE_URL, normalizeNominatimBaseUrl(baseUrl)).apply()
    }

    /**
     * Up to [limit] places for [query]. A country after a comma ("Oslo, Norway") limits the
     * request to that country. Only an [explicitSubmit] (the user pressed search, not typing) is
     * sent, and only when the search is on and has a server. With [enrichGeocodes], hits that come
     * without a street or town get them from a reverse lookup. Empty on any failure.
     */
    suspend fun search(
        context: Context,
        query: String,
        limit: Int,
        enrichGeocodes: Boolean,
        explicitSubmit: Boolean,
    ): List<PlaceHit> {
        val config = config(context, explicitSubmit)
        if (!shouldSendOnlinePlaceSearch(config)) return emptyList()
        val split = splitCountryQualifiedQuery(query)
        val url = nominatimSearchUrl(config.baseUrl, split.placeQuery.ifBlank { query }, limit, split.countryIso)
        val body = fetch(context, url, config) ?: return emptyList()
        val hits = runCatching {
            val array = JSONArray(body)
            (0 until array.length()).mapNotNull { placeHit(array.getJSONObject(it)) }
        }.getOrElse {
            Log.w(TAG, "online search: bad answer for q=$query: ${it.message}")
            emptyList()
        }
        if (!enrichGeocodes) return hits
        return hits.map { hit ->
            if (hit.subArea.isNotBlank() && hit.municipality.isNotBlank()) return@map hit
            val place = reverse(context, hit.lat, hit.lon) ?: return@map hit
            hit.copy(subArea = hit.subArea.ifBlank { place.subArea }, municipality = hit.municipality.ifBlank { place.municipality })
        }
    }

    /** The named place the server gives for [lat],[lon]; null when off, failed or nothing is there. */
    suspend fun reverse(context: Context, lat: Double, lon: Double): PlaceHit? {
        val config = config(context, explicitSubmit = true)
        if (!shouldSendOnlinePlaceSearch(config)) return null
        val body = fetch(context, nominatimReverseUrl(config.baseUrl, lat, lon), config) ?: return null
        return runCatching { JSONObject(body).takeUnless { it.has("error") }?.let(::placeHit) }.getOrNull()
    }

    private fun config(context: Context, explicitSubmit: Boolean): OnlinePlaceSearchConfig {
        val version = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull().orEmpty()
        return OnlinePlaceSearchConfig(
            enabled = isEnabled(context),
            baseUrl = baseUrl(context),
            userAgent = naviOnlinePlaceSearchUserAgent(version),
            explicitSubmit = explicitSubmit,
        )
    }

    /** The answer's body, or null (logged) when the request failed or was replaced. */
    private suspend fun fetch(context: Context, url: String, config: OnlinePlaceSearchConfig): String? {
        val request = OnlineHttpRequest(
            url,
            mapOf("User-Agent" to config.userAgent, "Accept-Language" to Locale.getDefault().toLanguageTag()),
        )
        return when (val result = limiter.get(url, request, client)) {
            is OnlineHttpResult.Ok -> result.body
            is OnlineHttpResult.Failure -> {
                Log.w(TAG, "online search: $url failed ${result.code} ${result.message}")
                null
            }
        }
    }

    /**
     * One jsonv2 place as a hit: kind "category:type" like the offline index's, the street (with
     * house number, else the suburb) as sub-area, the town as municipality, and no region id,
     * since no downloaded region holds it.
     */
    private fun placeHit(o: JSONObject): PlaceHit? {
        val lat = o.optString("lat").toDoubleOrNull() ?: return null
        val lon = o.optString("lon").toDoubleOrNull() ?: return null
        val address = o.optJSONObject("address") ?: JSONObject()
        fun part(vararg keys: String) = keys.firstNotNullOfOrNull { address.optString(it).takeIf(String::isNotBlank) }.orEmpty()
        val name = o.optString("name").ifBlank { o.optString("display_name").substringBefore(',').trim() }
        if (name.isBlank()) return null
        val street = listOf(part("road", "street", "pedestrian"), part("house_number", "housenumber")).filter { it.isNotBlank() }.joinToString(" ")
        return PlaceHit(
            osmId = o.optLong("osm_id"),
            name = name,
            kind = "${o.optString("category", "place")}:${o.optString("type", "yes")}",
            lat = lat,
            lon = lon,
            subArea = street.ifBlank { part("suburb", "neighbourhood", "quarter") },
            municipality = part("city", "town", "village", "municipality", "hamlet"),
            regionId = "",
        )
    }
}
