/*
 * Packages a Context, an activity-result launcher and the status state into a no-argument action
 * that calls lambda355 with all three each time it runs.
 */
package no.welmevex.app

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

public class MainActivityLambda355(
  @JvmField public val `$context`: Context,
  @JvmField public val `$intentLauncher`: ManagedActivityResultLauncher<Intent, ActivityResult>,
  @JvmField public val `$status`: MutableState<String>,
) : Function0<Unit> {
  public override operator fun invoke(): Unit = lambda355(`$context`, `$intentLauncher`, `$status`)

  public companion object {
    @JvmStatic
    public fun create(
      context: Context,
      intentLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
      status: MutableState<String>,
    ): MainActivityLambda355 = MainActivityLambda355(context, intentLauncher, status)
  }
}
