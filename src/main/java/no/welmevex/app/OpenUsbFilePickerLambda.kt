/*
 * Captures a Boolean state, a Context and a nullable error-message state, and on each no-argument
 * invocation passes all three, in that order, to MainActivityKt.openFilePicker as holders the
 * callee can read or set.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

public class OpenUsbFilePickerLambda(
  private val openUsbFile: MutableState<Boolean>,
  private val context: Context,
  private val importError: MutableState<String?>,
) : Function0<Unit> {
  public override fun invoke() {
    MainActivityKt.openFilePicker(openUsbFile,context,importError)
  }

  public companion object {
    public fun create(
      openUsbFile: MutableState<Boolean>,
      context: Context,
      importError: MutableState<String?>,
    ): OpenUsbFilePickerLambda = OpenUsbFilePickerLambda(openUsbFile,context,importError)
  }
}
