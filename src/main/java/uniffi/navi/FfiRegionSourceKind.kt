package uniffi.navi

/**
 * Where the device should fetch a coverage pack from.
 */
public enum class FfiRegionSourceKind {
  /**
   * The device fetches the pack from the server.
   */
  SERVER, 
  /**
   * The device converts the region data locally.
   */
  LOCAL;
  /**
   * Reordering these entries changes their ordinal values; the companion is for extensions.
   */
  public companion object
}
