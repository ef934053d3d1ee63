package no.welmevex.app

/**
 * What the map shows, as one immutable value: the route line and its segments, GPX/APRS tracks,
 * the GPS puck, the camera, the route's start, via and end points, marks placed by search and
 * long-press, the POI of the route and its break and camping pins. Changes go through copy(),
 * and a changed [layerEpoch] tells the map to redraw its overlays.
 *
 * A coordinate pair of exactly 0,0 means "not set" throughout, as the map code checks it. The
 * camera fields are null while the camera has no explicit target (the route is fitted instead).
 */
data class MapRouteState(
    /** Encoded route polyline; blank when no route is active. */
    val polyline: String = "",
    /** Route segments (primary and alternative) as JSON; blank when the route has none. */
    val routeSegmentsJson: String = "",
    val tracks: List<TrackMarker> = emptyList(),
    val gpsLat: Double = 0.0,
    val gpsLon: Double = 0.0,
    /** The position is estimated (dead reckoning), not a fresh fix. */
    val gpsEstimated: Boolean = false,
    val positionLost: Boolean = false,
    /** The map follows the GPS position. */
    val followGps: Boolean = true,
    val cameraFollowUserPosition: Boolean = true,
    val cameraLat: Double? = null,
    val cameraLon: Double? = null,
    val cameraZoom: Double? = null,
    val cameraBearing: Double = 0.0,
    val layerEpoch: Int = 0,
    /** The search hit last applied. */
    val markerLat: Double = 0.0,
    val markerLon: Double = 0.0,
    val markerName: String = "",
    /** The long-press cursor and the point it was pressed at. */
    val cursorLat: Double = 0.0,
    val cursorLon: Double = 0.0,
    val cursorName: String = "",
    val cursorPlat: Double = 0.0,
    val cursorPlon: Double = 0.0,
    /** The long-press mark. */
    val markLat: Double = 0.0,
    val markLon: Double = 0.0,
    val markLabel: String = "",
    val startLat: Double = 0.0,
    val startLon: Double = 0.0,
    val startName: String = "",
    /** A single via point; [viaPoints] replaces it when not empty. */
    val viaLat: Double = 0.0,
    val viaLon: Double = 0.0,
    val viaName: String = "",
    val viaPoints: List<Waypoint> = emptyList(),
    val endLat: Double = 0.0,
    val endLon: Double = 0.0,
    val endName: String = "",
    /** The POI the route was planned to. */
    val poiLat: Double = 0.0,
    val poiLon: Double = 0.0,
    val poiName: String = "",
    /** Rest stops along the route, drawn while break reminders are on. */
    val breakPois: List<MwmBreakPois.AlongStop> = emptyList(),
    /** Camping spots as (lat, lon). */
    val campingPins: List<Pair<Double, Double>> = emptyList(),
)
