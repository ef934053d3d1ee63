package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** Shared composable content (texts, headings, divider) used by the migration screen and its dialogs. */
object ComposableSingletonsMwmMigrationUi {
    /**
     * Held as vals in an object, so every caller reuses the same lambda instance. The
     * LazyItemScope receiver limits these to lazy list item content.
     */
    internal val lambda_833041556: @Composable LazyItemScope.() -> Unit = { Text(
        text = stringResource(R.string.mwm_mig_intro),
        modifier = Modifier.padding(top = 8.dp)
    ) }

    /**
     * The 12.dp top padding is larger than the intro's 8.dp, giving this paragraph more space
     * above it.
     */
    internal val lambda_1991223047: @Composable LazyItemScope.() -> Unit = { Text(
        text = stringResource(R.string.mwm_mig_planning),
        modifier = Modifier.padding(top = 12.dp)
    ) }

    internal val lambda_53007682: @Composable LazyItemScope.() -> Unit = { Heading(stringResource(R.string.mwm_mig_now_have)) }

    internal val lambda_299749707: @Composable LazyItemScope.() -> Unit = { Heading(stringResource(R.string.mwm_mig_will_get)) }

    internal val lambda_1410495961: @Composable LazyItemScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_no_areas)) }

    /**
     * Vertical padding puts 8.dp both above and below the divider.
     */
    internal val lambda_241767434: @Composable LazyItemScope.() -> Unit = { HorizontalDivider(Modifier.padding(vertical = 8.dp)) }

    /**
     * The RowScope receiver means these fit only slots that provide a RowScope, not lazy list
     * items.
     */
    internal val lambda_451430613: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_now)) }

    internal val lambda_70248584: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_later)) }

    internal val lambda_1140145045: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_pause)) }

    internal val lambda_1477890381: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_background)) }

    internal val lambda_41432674: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_cancel)) }

    /**
     * With no receiver, these fit any plain composable slot, such as a dialog title or body.
     */
    internal val lambda_761494379: @Composable () -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_title)) }

    internal val lambda_62187092: @Composable () -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_body)) }

    internal val lambda_1520133340: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_yes)) }

    internal val lambda_1127471014: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_no)) }

    internal val lambda_1690714243: @Composable () -> Unit = { Text(stringResource(R.string.mwm_mig_done_title)) }

    internal val lambda_1313875430: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_close)) }

    internal val lambda_1400416109: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_keep_old)) }
}
