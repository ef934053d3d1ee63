/*
 * Content callable with a Composer and an Int that forwards both to lambda37 with the status
 * state. Each call therefore hands over the holder, not a copy of its text.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

public class StatusTextContentLambda(
  @JvmField public val `$status`: MutableState<String>,
) : Function2<Composer?, Int, Unit> {
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda37(`$status`, p1, p2)

  public companion object {
    @JvmStatic
    public fun create(status: MutableState<String>): StatusTextContentLambda =
        StatusTextContentLambda(status)
  }
}
