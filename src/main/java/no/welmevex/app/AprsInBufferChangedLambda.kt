/*
 * Keeps a context and two string states as public fields and, each time it is called with a
 * string, passes all three with that string to lambda357.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class AprsInBufferChangedLambda(
  @JvmField public val `$context`: Context,
  @JvmField public val `$aprsInBuffer`: MutableState<String>,
  @JvmField public val `$status`: MutableState<String>,
) : Function1<String, Unit> {
  /**
   * The arguments go in the order the constructor took them, with the incoming string last.
   */
  public override operator fun invoke(p1: String): Unit = lambda357(`$context`, `$aprsInBuffer`,
      `$status`, p1)

  public companion object {
    @JvmStatic
    public fun create(
      context: Context,
      aprsInBuffer: MutableState<String>,
      status: MutableState<String>,
    ): AprsInBufferChangedLambda = AprsInBufferChangedLambda(context, aprsInBuffer, status)
  }
}
