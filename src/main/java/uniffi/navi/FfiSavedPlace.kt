/*
 * Holds one saved place as plain mutable fields with value-based equality and copy.
 */
package uniffi.navi

public data class FfiSavedPlace(
  var `id`: String, 
  var `name`: String, 
  var `lat`: Double, 
  var `lon`: Double, 
  var `kind`: String, 
  var `createdAt`: String, 
) {
  public companion object
}
