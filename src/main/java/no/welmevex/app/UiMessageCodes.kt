/*
 * Turns prefixed message strings into localized text. resolve strips the prefix, split breaks the
 * rest into a code, an optional argument and a trailing suffix, and resolveCode maps each known
 * code to a string resource, formatting the argument in where the resource takes one. Unprefixed
 * strings and unknown codes come back unchanged, so any message can be passed through resolve. For
 * highway_class codes the argument is read as a road tag, with a generic road string as the
 * fallback.
 */
package no.welmevex.app

import android.content.res.Resources

/**
 * Translates `navi.msg.<code>` markers into localized Android strings.
 */
object UiMessageCodes {
    const val PREFIX = "navi.msg."

    fun resolve(raw: String, resources: Resources): String {
        // Plain text without the marker passes through untouched.
        if (!raw.startsWith(PREFIX)) return raw
        val body = raw.removePrefix(PREFIX)
        // Destructuring follows the declaration order of Parts: code, arg, suffix.
        val (code, argRaw, suffix) = split(body)
        val key = resolveCode(code, argRaw, resources)
        // An unrecognised code returns the whole raw string, prefix included, rather than a
        // partial translation.
        return if (key != null) key + suffix else raw
    }

    /** `code` plus an optional `|`-separated argument, or a suffix starting at the first space. */
    fun split(body: String): Parts {
        val pipe = body.indexOf('|')
        val spaceRel = body.indexOf(' ')
        // Whichever of space or pipe comes first decides the split. For "a b|c" the space wins,
        // giving code "a", no argument and suffix " b|c", so the pipe text stays in the suffix.
        if (spaceRel >= 0 && (pipe < 0 || spaceRel < pipe)) {
            // The suffix keeps its leading space. For example, "download_region 45%" gives code
            // "download_region" and suffix " 45%", which resolve appends after the localized text.
            return Parts(body.substring(0, spaceRel), null, body.substring(spaceRel))
        }
        if (pipe >= 0) {
            // Everything after the first pipe is the argument. For example, "build_graph|Oslo"
            // gives code "build_graph" and argument "Oslo", with an empty suffix.
            return Parts(body.substring(0, pipe), body.substring(pipe + 1), "")
        }
        return Parts(body, null, "")
    }

    /**
     * When a resource expects an argument but none was given, an empty string is formatted in
     * instead.
     */
    private fun resolveCode(code: String, arg: String?, resources: Resources): String? =
        when (code) {
            "download_place_source" ->
                resources.getString(R.string.progress_download_place_source, arg ?: "")
            "build_indexed_bounds" ->
                resources.getString(R.string.progress_build_indexed_bounds)
            "build_indexed_poi" ->
                resources.getString(R.string.progress_build_indexed_poi)
            "build_indexed_graphs" ->
                resources.getString(R.string.progress_build_indexed_graphs)
            "build_graph" ->
                resources.getString(R.string.progress_build_graph, arg ?: "")
            "download_elevation" ->
                resources.getString(R.string.progress_download_elevation)
            "resuming_download" ->
                resources.getString(R.string.download_resuming)
            "rebuild_local" ->
                resources.getString(R.string.progress_rebuild_local, arg ?: "")
            "build_indexed_wetlands" ->
                resources.getString(R.string.progress_build_indexed_wetlands)
            "download_region" ->
                resources.getString(R.string.download_region)
            "highway_class" ->
                resources.getString(highwayClassResId(arg))
            "download_tiles" ->
                resources.getString(R.string.download_map_tiles)
            "download_dem" ->
                resources.getString(R.string.download_terrain_dem)
            "download_pack_update" ->
                resources.getString(R.string.progress_download_pack_update)
            else -> null
        }

    data class Parts(val code: String, val arg: String?, val suffix: String)

    /**
     * The tag is trimmed, lowercased and stripped of "_link", so " Motorway_link" maps to the
     * motorway string. A null or unlisted tag gets the generic road string.
     */
    private fun highwayClassResId(tag: String?): Int =
        when (tag?.trim()?.lowercase()?.removeSuffix("_link")) {
            "motorway" -> R.string.highway_class_motorway
            "trunk" -> R.string.highway_class_trunk
            "primary" -> R.string.highway_class_primary
            "secondary" -> R.string.highway_class_secondary
            "tertiary" -> R.string.highway_class_tertiary
            "unclassified" -> R.string.highway_class_unclassified
            "residential" -> R.string.highway_class_residential
            "living_street" -> R.string.highway_class_living_street
            "service" -> R.string.highway_class_service
            "pedestrian" -> R.string.highway_class_pedestrian
            "track" -> R.string.highway_class_track
            "path" -> R.string.highway_class_path
            "footway" -> R.string.highway_class_footway
            "cycleway" -> R.string.highway_class_cycleway
            "steps" -> R.string.highway_class_steps
            "bridleway" -> R.string.highway_class_bridleway
            else -> R.string.highway_class_road
        }
}
