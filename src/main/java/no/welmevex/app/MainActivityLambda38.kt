/*
 * Keeps the mapFocusY Float state so that each no-argument call runs lambda38 on the holder,
 * seeing whatever value it has at that moment.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

public class MainActivityLambda38(
  @JvmField public val `$mapFocusY`: MutableState<Float>,
) : Function0<Unit> {
  public override operator fun invoke(): Unit = lambda38(`$mapFocusY`)

  public companion object {
    @JvmStatic
    public fun create(mapFocusY: MutableState<Float>): MainActivityLambda38 =
        MainActivityLambda38(mapFocusY)
  }
}
