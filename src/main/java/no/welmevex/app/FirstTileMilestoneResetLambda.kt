package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Counterpart of FirstTileMilestoneLambda that hands the same kind of flag state to
 * onFirstTileMilestoneReset.
 */
public class FirstTileMilestoneResetLambda(
  private val firstTileMilestoneSeen: MutableState<Boolean>,
) : Function0<Unit> {
  public override fun invoke() {
    MainActivityKt.onFirstTileMilestoneReset(firstTileMilestoneSeen)
  }

  public companion object {
    public fun create(firstTileMilestoneSeen: MutableState<Boolean>): FirstTileMilestoneResetLambda =
        FirstTileMilestoneResetLambda(firstTileMilestoneSeen)
  }
}
