package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Button and label content lambdas of the map long-press sheet, created once and shared.
 */
object ComposableSingletonsMapLongPressKt {
    /**
     * Cancel button content. The RowScope receiver limits these lambdas to row slots such as
     * button content, unlike the name-field label, which takes no receiver.
     */
    internal val `lambda$_1130161306`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }
    // Label of the name field.
    internal val `lambda$1169479916`: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.label_name))
    }
    /**
     * Shows the same cancel text as the first cancel lambda, but is a separate instance.
     */
    internal val `lambda$1519483781`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.action_cancel))
    }
    internal val `lambda$1648047860`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_set_as_fake_gps))
    }
    internal val `lambda$_1766418990`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_save_this_place))
    }
    internal val `lambda$_1870667943`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_set_as_from))
    }
    internal val `lambda$38614514`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.action_save))
    }
    internal val `lambda$_50820399`: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.map_set_as_to))
    }
}
