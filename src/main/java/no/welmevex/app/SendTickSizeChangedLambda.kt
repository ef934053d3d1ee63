/*
 * Size-change callback that passes each new IntSize to lambda47 together with the sendTick counter
 * it holds.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

public class SendTickSizeChangedLambda(
  @JvmField public val `$sendTick`: MutableIntState,
) : Function1<IntSize, Unit> {
  public override operator fun invoke(p1: IntSize): Unit = lambda47(`$sendTick`, p1)

  public companion object {
    @JvmStatic
    public fun create(sendTick: MutableIntState): SendTickSizeChangedLambda =
        SendTickSizeChangedLambda(sendTick)
  }
}
