package no.welmevex.app

import android.os.Handler
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Despite its name, $scope holds an android.os.Handler, not a CoroutineScope.
 */
public class MainActivityLambda88(
  private val `$rotationMode`: MutableState<MapRotationMode>,
  private val `$scope`: Handler,
  private val `$state2`: MutableState<*>,
  private val `$state3`: MutableState<*>,
  private val `$routePoints`: MutableState<List<LatLon>>,
  private val `$deviationTickState`: MutableIntState,
) : Function1<MapRotationMode, Unit> {
  /**
   * The chosen MapRotationMode goes last, after the six captured values. $state2 and $state3 share
   * a type, so their order must match onRotationModeChanged.
   */
  public override fun invoke(p1: MapRotationMode) {
    MainActivityKt.onRotationModeChanged(`$rotationMode`,`$scope`,`$state2`,`$state3`,`$routePoints`,`$deviationTickState`,p1)
  }

  public companion object {
    public fun create(
      `$rotationMode`: MutableState<MapRotationMode>,
      `$scope`: Handler,
      `$state2`: MutableState<*>,
      `$state3`: MutableState<*>,
      `$routePoints`: MutableState<List<LatLon>>,
      `$deviationTickState`: MutableIntState,
    ): MainActivityLambda88 = MainActivityLambda88(`$rotationMode`,`$scope`,`$state2`,`$state3`,`$routePoints`,`$deviationTickState`)
  }
}
