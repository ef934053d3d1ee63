/*
 * Supplies content for the routeActive Boolean state: each call with a Composer and an Int
 * forwards both, unchanged, to lambda40 after the holder.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

public class MainActivityLambda40(
  @JvmField public val `$routeActive`: MutableState<Boolean>,
) : Function2<Composer?, Int, Unit> {
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda40(`$routeActive`, p1,
      p2)

  public companion object {
    @JvmStatic
    public fun create(routeActive: MutableState<Boolean>): MainActivityLambda40 =
        MainActivityLambda40(routeActive)
  }
}
