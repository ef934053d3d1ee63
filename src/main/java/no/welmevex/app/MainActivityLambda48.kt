/*
 * text here is a plain value rather than a state holder, so a changed string needs a new instance.
 * Each call forwards it, possibly null, with the Composer and Int to lambda48.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer

public class MainActivityLambda48(
  @JvmField public val text: String?,
) : Function2<Composer?, Int, Unit> {
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda48(text, p1, p2)

  public companion object {
    @JvmStatic
    public fun create(text: String?): MainActivityLambda48 = MainActivityLambda48(text)
  }
}
