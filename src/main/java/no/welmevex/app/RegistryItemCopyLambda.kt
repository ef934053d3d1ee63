/*
 * Bundles two MutableState<Boolean> holders for MainActivityKt.onRegistryItemCopy. Both have the
 * same type, so only argument order keeps allowShowingDialog first and showCopiedHint second, and
 * swapping them would still compile.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

public class RegistryItemCopyLambda(
  private val allowShowingDialog: MutableState<Boolean>,
  private val showCopiedHint: MutableState<Boolean>,
) : Function0<Unit> {
  public override fun invoke() {
    MainActivityKt.onRegistryItemCopy(allowShowingDialog,showCopiedHint)
  }

  public companion object {
    public fun create(allowShowingDialog: MutableState<Boolean>,
        showCopiedHint: MutableState<Boolean>): RegistryItemCopyLambda =
        RegistryItemCopyLambda(allowShowingDialog,showCopiedHint)
  }
}
