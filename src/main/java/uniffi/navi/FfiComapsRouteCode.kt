/*
 * Defines eleven route result codes, from OK through ROAD_CLOSED, with an empty companion object.
 */
package uniffi.navi

enum class FfiComapsRouteCode {
    OK,

    NOT_INIT,

    ROUTE_NOT_FOUND,

    NEED_MORE_MAPS,

    CANCELLED,

    INTERNAL,

    UNSUPPORTED,

    UNAVAILABLE,

    START_NOT_ON_ROAD,

    END_NOT_ON_ROAD,

    ROAD_CLOSED;

    companion object
}
