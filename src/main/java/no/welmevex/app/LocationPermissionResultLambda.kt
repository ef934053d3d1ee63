/*
 * Wraps the screen's context and permission state as a one-argument function, so each Boolean
 * answer reaches onPermissionResult unchanged; create is a plain factory that builds a new
 * instance on every call.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Receives a Boolean and passes it, after $context and $hasPermission, to
 * MainActivityKt.onPermissionResult.
 */
public class LocationPermissionResultLambda(
  private val context: Context,
  private val hasPermission: MutableState<Boolean>,
) : Function1<Boolean, Unit> {
  public override fun invoke(p1: Boolean) {
    MainActivityKt.onPermissionResult(context,hasPermission,p1)
  }

  public companion object {
    public fun create(context: Context, hasPermission: MutableState<Boolean>):
        LocationPermissionResultLambda = LocationPermissionResultLambda(context,hasPermission)
  }
}
