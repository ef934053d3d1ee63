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
object ComposableSingletonsMwmMapStorageUi {

  /**
   * Each lambda captures nothing and reads only a string resource, so one shared instance can
   * serve every use. stringResource resolves during composition, so the text follows the current
   * locale.
   */
  internal val `lambda$1137300473`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_mig_close))
  }

  internal val `lambda$-1360952460`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_open))
  }

  internal val `lambda$1689285711`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_migrate))
  }

  internal val `lambda$1159780301`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_update))
  }

  internal val `lambda$-689621184`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  /**
   * This body matches the other delete labels, but each is a separate instance. Editing one leaves
   * the others unchanged.
   */
  internal val `lambda$-927520817`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  /** Header of the old maps section: divider, title and hint. */
  internal val `lambda$-1499281553`: @Composable LazyItemScope.() -> Unit = {
    Column {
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

  internal val `lambda$2070194764`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val `lambda$677245394`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val `lambda$-1110624428`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
  }

  internal val `lambda$-805151756`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val `lambda$1583412274`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
  }

  /**
   * Unlike the RowScope lambdas, this one has no receiver, so it fits slots typed as a plain
   * composable lambda, such as a dialog title.
   */
  internal val `lambda$-1617324979`: @Composable () -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_old_releases_title))
  }

  internal val `lambda$-569472211`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.mwm_storage_delete))
  }

  internal val `lambda$1327507247`: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.action_cancel))
  }
}
