/*
 * Provides a composable refresh label for a button content slot, rendering one string resource as
 * Text.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val refreshButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_refresh))
}
