package uniffi.navi

/**
 * A planned route with its report, length, time, polyline and the JSON side tables (break POIs,
 * days, simulated samples, manoeuvres, segments) that the screens draw from.
 */
data class CorridorRouteResult (
    var `report`: kotlin.String, 
    var `distanceKm`: kotlin.Double, 
    var `etaMinutes`: kotlin.Double, 
    var `cacheHit`: kotlin.Boolean, 
    var `coldBuildS`: kotlin.Double, 
    var `warmLoadS`: kotlin.Double, 
    var `routePolyline`: kotlin.String, 
    var `poiLat`: kotlin.Double, 
    var `poiLon`: kotlin.Double, 
    var `poiName`: kotlin.String, 
    var `poiIconKey`: kotlin.String, 
    var `breakPoisJson`: kotlin.String, 
    var `daysJson`: kotlin.String, 
    var `simSamplesJson`: kotlin.String, 
    var `maneuversJson`: kotlin.String, 
    var `priorityPathSharePct`: kotlin.Double, 
    var `routeSegmentsJson`: kotlin.String, 
    var `offTrailAdvisory`: kotlin.String, 
    var `tollPolicy`: kotlin.String, 
    var `padAttemptsJson`: kotlin.String, 
    var `searchExpansions`: kotlin.ULong, 
    var `searchTerminateReason`: kotlin.String, 
    var `tollAvoidanceIncomplete`: kotlin.Boolean, 
    var `routeUsesTolls`: kotlin.Boolean
) {
    companion object
}
