package no.welmevex.app

import androidx.compose.runtime.MutableState

/**
 * Counterpart of MainActivityLambda54 that hands the same kind of flag state to
 * onFirstTileMilestoneReset.
 */
public class MainActivityLambda55(
  private val `$firstTileMilestoneSeen`: MutableState<Boolean>,
) : Function0<Unit> {
  public override fun invoke() {
    MainActivityKt.onFirstTileMilestoneReset(`$firstTileMilestoneSeen`)
  }

  public companion object {
    public fun create(`$firstTileMilestoneSeen`: MutableState<Boolean>): MainActivityLambda55 =
        MainActivityLambda55(`$firstTileMilestoneSeen`)
  }
}
