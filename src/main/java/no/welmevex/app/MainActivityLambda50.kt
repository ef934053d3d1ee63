/*
 * Callback taking a Long that calls lambda50 with the Context, the maxZoom text state, the
 * blankMaxZoom flag and then the Long. Both states are shared holders, so other readers see any
 * write made to them.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class MainActivityLambda50(
  @JvmField public val `$context`: Context,
  @JvmField public val `$maxZoom`: MutableState<String>,
  @JvmField public val `$blankMaxZoom`: MutableState<Boolean>,
) : Function1<Long, Unit> {
  public override operator fun invoke(p1: Long): Unit = lambda50(`$context`, `$maxZoom`,
      `$blankMaxZoom`, p1)

  public companion object {
    @JvmStatic
    public fun create(
      context: Context,
      maxZoom: MutableState<String>,
      blankMaxZoom: MutableState<Boolean>,
    ): MainActivityLambda50 = MainActivityLambda50(context, maxZoom, blankMaxZoom)
  }
}
