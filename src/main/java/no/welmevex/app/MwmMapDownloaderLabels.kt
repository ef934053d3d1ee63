/*
 * Holds prebuilt composable lambdas, each showing one localized string in a Text, so the map
 * downloader's buttons and dialogs can pass them as content slots. stringResource resolves the
 * text during composition, so it follows the current locale.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal val outlinedCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_cancel))
}

internal val chooseButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.mwm_maps_choose))
}

internal val storageOpenButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.mwm_storage_open_button))
}

internal val downloadTextButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.mwm_maps_download))
}

/**
 * Has no RowScope receiver, so it fits slots typed () -> Unit, such as a dialog title.
 */
internal val missingTitle: @Composable () -> Unit = {
    Text(stringResource(R.string.mwm_missing_title))
}

internal val downloadLabelInSheet: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.mwm_maps_download))
}

internal val notNowLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_not_now))
}
