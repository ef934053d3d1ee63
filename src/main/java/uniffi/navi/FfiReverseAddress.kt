package uniffi.navi

/**
 * Full reverse-geocode result.
 *
 * `formatted` is a compact single-line address string;
 * `found == false` means no matching address was found.
 */
public data class FfiReverseAddress(
  var `found`: Boolean, 
  var `houseNumber`: String, 
  var `street`: String, 
  var `formatted`: String, 
  var `countryId`: String, 
  var `distanceM`: Double, 
  var `errorMessage`: kotlin.String?, 
) {
  /**
   * Equality includes distanceM, a Double, so a tiny distance change makes results unequal.
   */
  public companion object
}
