package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Like LocationPermissionResultLambda, but it also captures $timeoutToken, $timedOut and $timeoutRequestState
 * and calls onPermissionResultWithTimer. $timeoutRequestState is a MutableIntState while
 * $timeoutToken is a MutableState<Int>. The two are different types and cannot be exchanged in the
 * call.
 */
public class LocationPermissionResultWithTimeoutLambda(
  private val context: Context,
  private val hasPermission: MutableState<Boolean>,
  private val timeoutToken: MutableState<Int>,
  private val timedOut: MutableState<Boolean>,
  private val timeoutRequestState: MutableIntState,
) : Function1<Boolean, Unit> {
  public override fun invoke(p1: Boolean) {
    MainActivityKt.onPermissionResultWithTimer(context,hasPermission,timeoutToken,timedOut,timeoutRequestState,p1)
  }

  public companion object {
    public fun create(
      context: Context,
      hasPermission: MutableState<Boolean>,
      timeoutToken: MutableState<Int>,
      timedOut: MutableState<Boolean>,
      timeoutRequestState: MutableIntState,
    ): LocationPermissionResultWithTimeoutLambda = LocationPermissionResultWithTimeoutLambda(context,hasPermission,timeoutToken,
        timedOut,timeoutRequestState)
  }
}
