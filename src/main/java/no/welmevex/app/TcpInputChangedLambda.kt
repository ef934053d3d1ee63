/*
 * A String callback that keeps a Context and the tcpInput text state and forwards each new text to
 * lambda354.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class TcpInputChangedLambda(
  @JvmField public val `$context`: Context,
  @JvmField public val `$tcpInput`: MutableState<String>,
) : Function1<String, Unit> {
  /**
   * The new text goes last, after context and tcpInput.
   */
  public override operator fun invoke(p1: String): Unit = lambda354(`$context`, `$tcpInput`, p1)

  public companion object {
    @JvmStatic
    public fun create(context: Context, tcpInput: MutableState<String>): TcpInputChangedLambda =
        TcpInputChangedLambda(context, tcpInput)
  }
}
