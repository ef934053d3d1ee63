/*
 * Supplies a reusable button-content lambda that shows the localized dismiss text inside a
 * RowScope slot.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal val dismissLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_dismiss))
}
