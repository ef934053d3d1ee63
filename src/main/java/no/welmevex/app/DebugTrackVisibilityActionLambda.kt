/*
 * Holds the debugTrackVisible state so a no-argument call runs lambda41 on it. Because the holder
 * is kept rather than its value, every call sees the latest flag.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

public class DebugTrackVisibilityActionLambda(
  @JvmField public val `$debugTrackVisible`: MutableState<Boolean>,
) : Function0<Unit> {
  public override operator fun invoke(): Unit = lambda41(`$debugTrackVisible`)

  public companion object {
    @JvmStatic
    public fun create(debugTrackVisible: MutableState<Boolean>): DebugTrackVisibilityActionLambda =
        DebugTrackVisibilityActionLambda(debugTrackVisible)
  }
}
