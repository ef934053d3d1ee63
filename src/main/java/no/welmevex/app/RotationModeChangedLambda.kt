/*
 * Wraps onRotationModeChanged as a one-argument function. The six values captured at construction
 * are passed on each call, followed by the chosen MapRotationMode.
 */
package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

public class RotationModeChangedLambda(
  private val rotationMode: MutableState<MapRotationMode>,
  private val rotationSnapHandler: Handler,
  private val pendingRotationSnap: MutableState<*>,
  private val manualRotationSticky: MutableState<*>,
  private val routePoints: MutableState<List<LatLon>>,
  private val deviationTickState: MutableIntState,
) : Function1<MapRotationMode, Unit> {
  /**
   * The chosen MapRotationMode goes last, after the six captured values. pendingRotationSnap and manualRotationSticky share
   * a type, so their order must match onRotationModeChanged.
   */
  public override fun invoke(p1: MapRotationMode) {
    MainActivityKt.onRotationModeChanged(rotationMode,rotationSnapHandler,pendingRotationSnap,manualRotationSticky,routePoints,deviationTickState,p1)
  }

  public companion object {
    /**
     * Only forwards to the constructor in the same parameter order and adds no state; the two
     * MutableState<*> arguments can be swapped without a compile error.
     */
    public fun create(
      rotationMode: MutableState<MapRotationMode>,
      rotationSnapHandler: Handler,
      pendingRotationSnap: MutableState<*>,
      manualRotationSticky: MutableState<*>,
      routePoints: MutableState<List<LatLon>>,
      deviationTickState: MutableIntState,
    ): RotationModeChangedLambda = RotationModeChangedLambda(rotationMode,rotationSnapHandler,pendingRotationSnap,manualRotationSticky,routePoints,deviationTickState)
  }
}
