/*
 * Holds one MutableState<Boolean> and, each time it is invoked with no arguments, passes that same
 * state object to MainActivityKt.onCopiedHintDismiss.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

public class CopiedHintDismissLambda(
  private val showCopiedHint: MutableState<Boolean>,
) : Function0<Unit> {
  public override fun invoke() {
    MainActivityKt.onCopiedHintDismiss(showCopiedHint)
  }

  public companion object {
    public fun create(showCopiedHint: MutableState<Boolean>): CopiedHintDismissLambda =
        CopiedHintDismissLambda(showCopiedHint)
  }
}
