/*
 * Adapts MainActivityKt.onFirstTileMilestone to a no-argument function by capturing the flag state
 * once and passing that same holder on every invocation.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

public class FirstTileMilestoneLambda(
  private val firstTileMilestoneSeen: MutableState<Boolean>,
) : Function0<Unit> {
  public override fun invoke() {
    MainActivityKt.onFirstTileMilestone(firstTileMilestoneSeen)
  }

  public companion object {
    public fun create(firstTileMilestoneSeen: MutableState<Boolean>): FirstTileMilestoneLambda =
        FirstTileMilestoneLambda(firstTileMilestoneSeen)
  }
}
