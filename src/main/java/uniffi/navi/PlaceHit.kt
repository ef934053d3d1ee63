/*
 * A mutable record for one place-search row: osmId, name and kind, lat/lon as doubles, subArea,
 * municipality and regionId, all non-null.
 */
package uniffi.navi

/** One row of a place search. */
public data class PlaceHit (
    public var `osmId`: kotlin.Long, 
    public var `name`: kotlin.String, 
    public var `kind`: kotlin.String, 
    public var `lat`: kotlin.Double, 
    public var `lon`: kotlin.Double, 
    public var `subArea`: kotlin.String, 
    public var `municipality`: kotlin.String, 
    public var `regionId`: kotlin.String
) {
    public companion object
}
