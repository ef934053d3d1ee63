/*
 * Content built around one text fixed at construction. Each call passes that same value, possibly
 * null, with the Composer and Int to lambda46.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer

public class MainActivityLambda46(
  @JvmField public val text: String?,
) : Function2<Composer?, Int, Unit> {
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda46(text, p1, p2)

  public companion object {
    @JvmStatic
    public fun create(text: String?): MainActivityLambda46 = MainActivityLambda46(text)
  }
}
