package uniffi.navi

/**
 * Road context near a position.
 */
public data class FfiRoadNearInfo(
  var `label`: String, 
  var `speedLimitKmh`: Double, 
  /**
   * OSM `highway=` tag (e.g. residential, motorway).
   */
  var `highway`: String?, 
  /**
   * The OSM `maxspeed` tag was explicitly set.
   */
  var `maxspeedPosted`: Boolean, 
  /**
   * The value came from a `maxspeed:conditional` window (time-dependent).
   */
  var `limitFromConditional`: Boolean, 
  /**
   * Raw OSM `maxspeed:type`.
   */
  var `maxspeedType`: String?, 
  /**
   * The limit is variable (`maxspeed=variable`).
   */
  var `maxspeedVariable`: Boolean, 
) {
  /**
   * label must be set, but highway and maxspeedType may be null; equality compares all seven
   * fields, including the Double speedLimitKmh.
   */
  public companion object
}
