/*
 * Wraps a Context and two Compose state holders as a no-argument action whose every call runs
 * lambda5 on them. The current bleAutoSend and status values are therefore read when the action
 * runs, not when it is built.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class BleAutoSendActionLambda(
  @JvmField public val `$context`: Context,
  @JvmField public val `$bleAutoSend`: MutableState<Boolean>,
  @JvmField public val `$status`: MutableState<String>,
) : Function0<Unit> {
  public override operator fun invoke(): Unit = lambda5(`$context`, `$bleAutoSend`, `$status`)

  public companion object {
    @JvmStatic
    public fun create(
      context: Context,
      bleAutoSend: MutableState<Boolean>,
      status: MutableState<String>,
    ): BleAutoSendActionLambda = BleAutoSendActionLambda(context, bleAutoSend, status)
  }
}
