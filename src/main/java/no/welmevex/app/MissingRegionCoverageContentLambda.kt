/*
 * Pairs a MissingRegionCoverage with a Context and, when invoked with a Composer and changed
 * flags, forwards all four to missingRegionCoverageContent.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.Composer

class MissingRegionCoverageContentLambda(
    val coverage: MissingRegionCoverage,
    val context: Context
) : Function2<Composer?, Int, Unit> {
    /**
     * Only coverage and context are fixed; composer and changed arrive fresh on each call.
     */
    override fun invoke(composer: Composer?, changed: Int): Unit = missingRegionCoverageContent(this.coverage, this.context, composer, changed)

    companion object {
        @JvmStatic
        fun create(coverage: MissingRegionCoverage, context: Context): MissingRegionCoverageContentLambda =
            MissingRegionCoverageContentLambda(coverage, context)
    }
}
