/*
 * Captures a MissingRegionCoverage, a File, a Context and twelve mutable states, and on each
 * invocation with a Composer and changed flags forwards them all to
 * missingRegionCoverageFileContent. The constructor, the create factory and invoke list the fields
 * in the same order, and that order must match the parameters of missingRegionCoverageFileContent,
 * since all twelve states share the type MutableState<*> and a swap would still compile.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import java.io.File

class MissingRegionCoverageFileContentLambda(
    val coverage: MissingRegionCoverage,
    val file: File,
    val context: Context,
    val state: MutableState<*>,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
    val state8: MutableState<*>,
    val state9: MutableState<*>,
    val state10: MutableState<*>,
    val state11: MutableState<*>
) : Function2<Composer?, Int, Unit> {
    /**
     * Composer and changed go last, after the fifteen captured values.
     */
    override fun invoke(composer: Composer?, changed: Int): Unit = missingRegionCoverageFileContent(this.coverage, this.file, this.context, this.state, this.state1, this.state2, this.state3, this.state4, this.state5, this.state6, this.state7, this.state8, this.state9, this.state10, this.state11, composer, changed)

    companion object {
        // JvmStatic gives Java callers a static create that mirrors the constructor.
        @JvmStatic
        fun create(coverage: MissingRegionCoverage, file: File, context: Context, state: MutableState<*>, state1: MutableState<*>, state2: MutableState<*>, state3: MutableState<*>, state4: MutableState<*>, state5: MutableState<*>, state6: MutableState<*>, state7: MutableState<*>, state8: MutableState<*>, state9: MutableState<*>, state10: MutableState<*>, state11: MutableState<*>): MissingRegionCoverageFileContentLambda =
            MissingRegionCoverageFileContentLambda(coverage, file, context, state, state1, state2, state3, state4, state5, state6, state7, state8, state9, state10, state11)
    }
}
