/*
 * Binds a Context, a target File, a CoroutineScope and four state holders to
 * MainActivityKt.startExport so the result can serve as a plain no-argument action. Because the
 * holders themselves are captured, startExport sees whatever chosenPort and targetDir contain when
 * the action runs, not when it was built, and either may be null.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

public class StartGpxFileExportLambda(
  private val context: Context,
  private val gpxFile: File,
  private val scope: CoroutineScope,
  private val isExporting: MutableState<Boolean>,
  private val exportMessage: MutableState<String?>,
  private val chosenPort: MutableState<Int?>,
  private val targetDir: MutableState<String?>,
) : Function0<Unit> {
  public override fun invoke() {
    MainActivityKt.startExport(context,gpxFile,scope,isExporting,exportMessage,chosenPort,targetDir)
  }

  public companion object {
    public fun create(
      context: Context,
      gpxFile: File,
      scope: CoroutineScope,
      isExporting: MutableState<Boolean>,
      exportMessage: MutableState<String?>,
      chosenPort: MutableState<Int?>,
      targetDir: MutableState<String?>,
    ): StartGpxFileExportLambda = StartGpxFileExportLambda(context,gpxFile,scope,isExporting,exportMessage,chosenPort,targetDir)
  }
}
