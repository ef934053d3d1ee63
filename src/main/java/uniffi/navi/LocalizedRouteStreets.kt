/*
 * Bundles two required JSON strings, one for maneuvers and one for sim samples.
 */
package uniffi.navi

public data class LocalizedRouteStreets (
    public var `maneuversJson`: kotlin.String, 
    public var `simSamplesJson`: kotlin.String
) {
    public companion object
}
