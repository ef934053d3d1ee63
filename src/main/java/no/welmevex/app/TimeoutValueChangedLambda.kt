/*
 * An Int callback that keeps a Context and the Int timeoutValue state and passes each new number
 * to lambda352 after them.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class TimeoutValueChangedLambda(
  @JvmField public val `$context`: Context,
  @JvmField public val `$timeoutValue`: MutableState<Int>,
) : Function1<Int, Unit> {
  public override operator fun invoke(p1: Int): Unit = lambda352(`$context`, `$timeoutValue`, p1)

  public companion object {
    @JvmStatic
    public fun create(context: Context, timeoutValue: MutableState<Int>): TimeoutValueChangedLambda =
        TimeoutValueChangedLambda(context, timeoutValue)
  }
}
