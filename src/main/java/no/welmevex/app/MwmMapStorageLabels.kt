/*
 * Keeps each label and header of the map storage UI as a composable lambda held in a singleton
 * object, so the lambdas are created once when the object initializes and the same instance is
 * passed on every call. Each lambda looks up its text with stringResource while it composes, so
 * the text follows the current resources. Several fields render the same string but stay separate,
 * so one can change without touching the others.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the map storage screen and its dialogs. */
object MwmMapStorageLabels {

  /**
   * The RowScope receiver matches the content slot of Material3 buttons, so the lambda can be
   * passed there directly.
   */
  internal val mwmStorageCloseLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_mig_close))
  }

  internal val mwmStorageOpenLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_open))
  }

  internal val mwmStorageMigrateLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_migrate))
  }

  internal val mwmStorageUpdateLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_update))
  }

  /**
   * Renders the same delete text as deleteOldReleasesLabel but is a separate instance for a
   * different action.
   */
  internal val deleteLeafLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val deleteOldReleasesLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  /** Header of the old maps section: divider, title and hint. */
  internal val oldMapsHeader: @Composable LazyItemScope.() -> Unit = {
    Column {
      // The vertical padding of 6.dp puts space above and below the divider, apart from the title
      // that follows.
      HorizontalDivider(
        modifier = Modifier.padding(vertical = 6.dp)
      )
      Text(
        text = stringResource(R.string.mwm_storage_old_maps),
        style = MaterialTheme.typography.titleSmall
      )
      Text(
        text = stringResource(R.string.mwm_storage_old_maps_hint),
        style = MaterialTheme.typography.bodySmall
      )
    }
  }

  internal val deleteOldMapLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  /**
   * The confirm and cancel pairs below work as dialog button slots, one pair per delete flow.
   */
  internal val deleteLeafConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val deleteLeafCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
  }

  internal val deleteOldReleasesConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val deleteOldReleasesCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
  }

  /**
   * Has no receiver, unlike the button labels, so it fits a content slot that is not
   * RowScope-scoped.
   */
  internal val oldReleasesTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_old_releases_title))
  }

  /**
   * Renders the same text as deleteOldMapLabel, but belongs to the confirmation step rather than
   * the list row.
   */
  internal val deleteOldMapConfirmLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val deleteOldMapCancelLabel: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
  }
}
