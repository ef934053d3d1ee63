/*
 * Content callable with a Composer and an Int that hands lambda39 the files directory, a key, the
 * status and filesTick states and the pendingNamer holder, with the Composer and Int last.
 */
package no.welmevex.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import java.io.File

public class PendingFileNamerContentLambda(
  @JvmField public val `$filesDir`: File,
  @JvmField public val `$key`: String,
  @JvmField public val `$status`: MutableState<String>,
  @JvmField public val `$filesTick`: MutableState<Int>,
  @JvmField public val `$pendingNamer`: MutableState<(() -> Unit)?>,
) : Function2<Composer?, Int, Unit> {
  public override operator fun invoke(p1: Composer?, p2: Int): Unit = lambda39(`$filesDir`, `$key`,
      `$status`, `$filesTick`, `$pendingNamer`, p1, p2)

  public companion object {
    @JvmStatic
    public fun create(
      filesDir: File,
      key: String,
      status: MutableState<String>,
      filesTick: MutableState<Int>,
      pendingNamer: MutableState<(() -> Unit)?>,
    ): PendingFileNamerContentLambda = PendingFileNamerContentLambda(filesDir, key, status, filesTick, pendingNamer)
  }
}
