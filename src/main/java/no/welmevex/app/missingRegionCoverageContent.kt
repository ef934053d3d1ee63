package no.welmevex.app

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * The map-data-needed dialog's text (MissingRegionCoverageContentLambda): which region [coverage] lacks, in the
 * words of [context]'s resources. It runs as a composable body, on the caller's [composer] with
 * its [changed] flags, as MissingRegionCoverageContentLambda hands them on.
 */
fun missingRegionCoverageContent(coverage: MissingRegionCoverage, context: Context, composer: Composer?, changed: Int) {
    val body: @Composable () -> Unit = {
        Text(coverage.localizedMessage(context.resources), modifier = Modifier.testTag("map_data_needed"))
    }
    // A composable lambda is compiled as a function of the composer and the changed flags.
    @Suppress("UNCHECKED_CAST")
    (body as (Composer?, Int) -> Unit)(composer, changed)
}
