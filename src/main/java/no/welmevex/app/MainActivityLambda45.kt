/*
 * Content callable with a Composer and an Int that hands both to lambda45 along with filterStatus.
 * lambda45 is thus given a state holder that can contain null.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

public class MainActivityLambda45(
  @JvmField public val `$filterStatus`: MutableState<String?>,
) : Function2<Composer?, Int, Unit> {
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda45(`$filterStatus`, p1,
      p2)

  public companion object {
    @JvmStatic
    public fun create(filterStatus: MutableState<String?>): MainActivityLambda45 =
        MainActivityLambda45(filterStatus)
  }
}
