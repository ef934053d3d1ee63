package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * Button content lambdas of the IMU plugin panel, created once and shared.
 */
object ImuPluginPanelLabels {
    // Content of the reset button.
    internal val resetButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        // Resolved during composition rather than when this object is created, so the label
        // follows the current locale.
        Text(text = stringResource(R.string.action_reset))
    }
    // Content of the calibrate button.
    internal val calibrateButtonLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.action_calibrate))
    }
}
