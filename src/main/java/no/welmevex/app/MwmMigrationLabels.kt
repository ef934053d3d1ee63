/*
 * Each fixed piece of the migration UI is kept as a composable lambda stored in a val, built once
 * with the object, so callers reuse the same instance instead of making a new lambda on every use.
 * The receiver decides where a piece fits: LazyItemScope pieces are items of a lazy list, RowScope
 * pieces are button content such as a TextButton's, and pieces with no receiver fit dialog title
 * and text slots. Each piece reads its string resource when it is composed, so it follows the
 * current locale and configuration.
 */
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
object MwmMigrationLabels {
    /**
     * Only the intro and the planning text have top padding (8 dp here, 12 dp for planning), which
     * spaces them from the item above.
     */
    internal val migrationIntroText: @Composable LazyItemScope.() -> Unit = { Text(
        text = stringResource(R.string.mwm_mig_intro),
        modifier = Modifier.padding(top = 8.dp)
    ) }

    internal val migrationPlanningText: @Composable LazyItemScope.() -> Unit = { Text(
        text = stringResource(R.string.mwm_mig_planning),
        modifier = Modifier.padding(top = 12.dp)
    ) }

    /**
     * Both headings pass their resolved string to Heading, so they share one heading style.
     */
    internal val nowHaveHeading: @Composable LazyItemScope.() -> Unit = { Heading(stringResource(R.string.mwm_mig_now_have)) }

    internal val willGetHeading: @Composable LazyItemScope.() -> Unit = { Heading(stringResource(R.string.mwm_mig_will_get)) }

    internal val noAreasText: @Composable LazyItemScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_no_areas)) }

    /**
     * Vertical padding of 8 dp adds space both above and below the divider line.
     */
    internal val sectionDivider: @Composable LazyItemScope.() -> Unit = { HorizontalDivider(Modifier.padding(vertical = 8.dp)) }

    internal val migrateNowLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_now)) }

    internal val migrateLaterLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_later)) }

    internal val migrationPauseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_pause)) }

    internal val migrationBackgroundLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_background)) }

    internal val migrationCancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_cancel)) }

    /**
     * The title and the body take no receiver, so they match the title and text slots of
     * AlertDialog rather than row content.
     */
    internal val cancelMigrationTitle: @Composable () -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_title)) }

    internal val cancelMigrationBody: @Composable () -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_body)) }

    internal val cancelMigrationYesLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_yes)) }

    internal val cancelMigrationNoLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_cancel_no)) }

    internal val migrationDoneTitle: @Composable () -> Unit = { Text(stringResource(R.string.mwm_mig_done_title)) }

    internal val migrationDoneCloseLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_close)) }

    internal val keepOldMapsLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mwm_mig_keep_old)) }
}
