/*
 * Holds Compose content lambdas for the map long-press sheet, each showing one Text read from a
 * string resource. As object vals, each lambda is created once and reused on every recomposition.
 * All but the name-field label take a RowScope receiver, matching the content slot of Material3
 * buttons.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Button and label content lambdas of the map long-press sheet, created once and shared.
 */
object MapLongPressLabels {
    internal val longPressCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }
    // Label of the name field.
    internal val placeNameFieldLabel: @Composable () -> Unit = @Composable {
        // No RowScope receiver, so it fits a plain composable slot such as a text field label.
        Text(text = stringResource(R.string.label_name))
    }
    /**
     * Shows the same string as longPressCancelLabel but is a separate lambda instance.
     */
    internal val placeNameCancelLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }
    internal val setAsFakeGpsLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_set_as_fake_gps))
    }
    internal val saveThisPlaceLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_save_this_place))
    }
    internal val setAsFromLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_set_as_from))
    }
    internal val placeNameSaveLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.action_save))
    }
    internal val setAsToLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_set_as_to))
    }
}
