/*
 * A String callback that keeps a Context and the timeoutInput text state and hands each new text
 * to lambda351 after those two.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class TimeoutInputChangedLambda(
  @JvmField public val `$context`: Context,
  @JvmField public val `$timeoutInput`: MutableState<String>,
) : Function1<String, Unit> {
  public override operator fun invoke(p1: String): Unit = lambda351(`$context`, `$timeoutInput`, p1)

  public companion object {
    @JvmStatic
    public fun create(context: Context, timeoutInput: MutableState<String>): TimeoutInputChangedLambda =
        TimeoutInputChangedLambda(context, timeoutInput)
  }
}
