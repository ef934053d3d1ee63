/*
 * Turns a Boolean callback into a call to lambda356 with the kept Context and status state,
 * passing the Boolean last. The same instance can be called many times with different values.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class MainActivityLambda356(
  @JvmField public val `$context`: Context,
  @JvmField public val `$status`: MutableState<String>,
) : Function1<Boolean, Unit> {
  public override operator fun invoke(p1: Boolean): Unit = lambda356(`$context`, `$status`, p1)

  public companion object {
    @JvmStatic
    public fun create(context: Context, status: MutableState<String>): MainActivityLambda356 =
        MainActivityLambda356(context, status)
  }
}
