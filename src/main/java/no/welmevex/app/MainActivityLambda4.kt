package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * routeActive here is a Compose Boolean state, a different type from the AtomicBoolean captured by
 * AprsTncSenderContentLambda.
 */
public class MainActivityLambda4(
  @JvmField public val `$context`: Context,
  @JvmField public val `$routeActive`: MutableState<Boolean>,
  @JvmField public val `$status`: MutableState<String>,
) : Function0<Unit> {
  public override operator fun invoke(): Unit = lambda4(`$context`, `$routeActive`, `$status`)

  public companion object {
    @JvmStatic
    public fun create(
      context: Context,
      routeActive: MutableState<Boolean>,
      status: MutableState<String>,
    ): MainActivityLambda4 = MainActivityLambda4(context, routeActive, status)
  }
}
