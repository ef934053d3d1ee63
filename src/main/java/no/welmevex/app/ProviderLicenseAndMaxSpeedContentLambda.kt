/*
 * Content callable with a Composer and an Int that gives lambda42 a coroutine scope, a Context, a
 * files directory, a provider name and five Compose states. Through these, one composable can read
 * and change the license key, the maximum speed text, two counters and the status. The provider is
 * a plain String fixed when the object is built; the rest are shared holders whose current values
 * lambda42 sees on each call.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

public class ProviderLicenseAndMaxSpeedContentLambda(
  @JvmField public val `$scope`: CoroutineScope,
  @JvmField public val `$context`: Context,
  @JvmField public val `$filesDir`: File,
  @JvmField public val `$provider`: String,
  @JvmField public val `$licenseKey`: MutableState<String>,
  @JvmField public val `$maxSpeedKmh`: MutableState<String>,
  @JvmField public val `$testSendTick`: MutableIntState,
  @JvmField public val `$status`: MutableState<String>,
  @JvmField public val `$sendTick`: MutableIntState,
) : Function2<Composer?, Int, Unit> {
  /**
   * testSendTick and sendTick share the MutableIntState type and sit two places apart in the
   * argument list, so exchanging them would compile yet update the wrong counter.
   */
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda42(`$scope`, `$context`,
      `$filesDir`, `$provider`, `$licenseKey`, `$maxSpeedKmh`, `$testSendTick`, `$status`,
      `$sendTick`, p1, p2)

  public companion object {
    @JvmStatic
    public fun create(
      scope: CoroutineScope,
      context: Context,
      filesDir: File,
      provider: String,
      licenseKey: MutableState<String>,
      maxSpeedKmh: MutableState<String>,
      testSendTick: MutableIntState,
      status: MutableState<String>,
      sendTick: MutableIntState,
    ): ProviderLicenseAndMaxSpeedContentLambda = ProviderLicenseAndMaxSpeedContentLambda(scope, context, filesDir, provider, licenseKey,
        maxSpeedKmh, testSendTick, status, sendTick)
  }
}
