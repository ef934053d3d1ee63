package uniffi.navi

/**
 * Result of asking the core what to do when the user enters a region.
 * The platform executes the action it's told to take.
 */
public data class FfiRegionAcquisitionDecision(
  var `source`: FfiRegionSourceKind, 
  var `regionId`: String, 
  var `reason`: String, 
  /**
   * Machine-readable reason for the decision.
   */
  var `decisionReason`: String, 
  /**
   * Device should run the local conversion for the region.
   */
  var `executeLocalConvert`: Boolean, 
  var `regionGeneration`: kotlin.String?, 
  var `catalogGeneration`: kotlin.String?, 
  var `dataSource`: String, 
) {
  /**
   * The empty companion lets extension functions attach at type level; equality and hashCode
   * compare all eight fields.
   */
  public companion object
}
