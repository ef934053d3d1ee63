/*
 * Bundles sixteen shared holders into one object that can be called as Compose content, so each
 * call with a Composer and an Int is forwarded to lambda36 along with every captured holder. The
 * flags and texts are Compose state, so any write through them is observed by Compose readers.
 * routeActive and liveServerInfo are atomic holders that can be read and set from any thread. The
 * object keeps the same holders it was built with for its whole life; their values are never
 * copied.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject

public class AprsTncSenderContentLambda(
  @JvmField public val `$routeActive`: AtomicBoolean,
  @JvmField public val `$liveServerInfo`: AtomicReference<JSONObject?>,
  @JvmField public val `$status`: MutableState<String>,
  @JvmField public val `$debugTrackVisible`: MutableState<Boolean>,
  @JvmField public val `$bleAutoSend`: MutableState<Boolean>,
  @JvmField public val `$tcpAutoSend`: MutableState<Boolean>,
  @JvmField public val `$manualMode`: MutableState<Boolean>,
  @JvmField public val `$tncHost`: MutableState<String>,
  @JvmField public val `$tncPort`: MutableState<String>,
  @JvmField public val `$sendTick`: MutableIntState,
  @JvmField public val `$serverPathTraceText`: MutableState<String>,
  @JvmField public val `$serverGogTrackText`: MutableState<String>,
  @JvmField public val `$serverNextPosText`: MutableState<String>,
  @JvmField public val `$serverNextPointsText`: MutableState<String>,
  @JvmField public val `$serverAprsText`: MutableState<String>,
  @JvmField public val `$encoderLog`: MutableState<String>,
) : Function2<Composer?, Int, Unit> {
  /**
   * Arguments go to lambda36 in constructor order, with the Composer and Int last and unchanged.
   * Nine of the holders are MutableState<String>, so swapping two of them would still compile but
   * pass the wrong text.
   */
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda36(`$routeActive`,
      `$liveServerInfo`, `$status`, `$debugTrackVisible`, `$bleAutoSend`, `$tcpAutoSend`,
      `$manualMode`, `$tncHost`, `$tncPort`, `$sendTick`, `$serverPathTraceText`,
      `$serverGogTrackText`, `$serverNextPosText`, `$serverNextPointsText`, `$serverAprsText`,
      `$encoderLog`, p1, p2)

  public companion object {
    // Static factory callable from Java that passes its parameters straight to the constructor in
    // the same order.
    @JvmStatic
    public fun create(
      routeActive: AtomicBoolean,
      liveServerInfo: AtomicReference<JSONObject?>,
      status: MutableState<String>,
      debugTrackVisible: MutableState<Boolean>,
      bleAutoSend: MutableState<Boolean>,
      tcpAutoSend: MutableState<Boolean>,
      manualMode: MutableState<Boolean>,
      tncHost: MutableState<String>,
      tncPort: MutableState<String>,
      sendTick: MutableIntState,
      serverPathTraceText: MutableState<String>,
      serverGogTrackText: MutableState<String>,
      serverNextPosText: MutableState<String>,
      serverNextPointsText: MutableState<String>,
      serverAprsText: MutableState<String>,
      encoderLog: MutableState<String>,
    ): AprsTncSenderContentLambda = AprsTncSenderContentLambda(routeActive, liveServerInfo, status,
        debugTrackVisible, bleAutoSend, tcpAutoSend, manualMode, tncHost, tncPort, sendTick,
        serverPathTraceText, serverGogTrackText, serverNextPosText, serverNextPointsText,
        serverAprsText, encoderLog)
  }
}
