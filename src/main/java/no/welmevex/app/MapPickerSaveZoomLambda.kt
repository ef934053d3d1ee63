/*
 * No-argument action that runs lambda49 with a ColumnScope, the showMapPicker flag, a files
 * directory, the mapPickerTick counter and the saveZoom value, in that order.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import java.io.File

public class MapPickerSaveZoomLambda(
  @JvmField public val columnScope: ColumnScope,
  @JvmField public val `$showMapPicker`: MutableState<Boolean>,
  @JvmField public val `$filesDir`: File,
  @JvmField public val `$mapPickerTick`: MutableState<Int>,
  @JvmField public val `$saveZoom`: MutableState<Double>,
) : Function0<Unit> {
  public override operator fun invoke(): Unit = lambda49(columnScope, `$showMapPicker`,
      `$filesDir`, `$mapPickerTick`, `$saveZoom`)

  public companion object {
    @JvmStatic
    public fun create(
      thisColumn: ColumnScope,
      showMapPicker: MutableState<Boolean>,
      filesDir: File,
      mapPickerTick: MutableState<Int>,
      saveZoom: MutableState<Double>,
    ): MapPickerSaveZoomLambda = MapPickerSaveZoomLambda(thisColumn, showMapPicker, filesDir,
        mapPickerTick, saveZoom)
  }
}
