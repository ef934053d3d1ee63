/*
 * Supplies ready-made composable lambdas for a dialog's title, body and button slots, each
 * rendering one string resource as a Material3 Text, plus one empty lambda for a slot that should
 * show nothing. As top-level values, each lambda is created once and the same instance is reused
 * on every recomposition instead of being rebuilt at each call site. Lambdas with a RowScope
 * receiver fit button content slots, while the plain ones fit title or text slots.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets this be passed directly as a Material3 button's content.
 */
internal val routeToNearestRoadButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_route_to_nearest_road))
}

internal val routeToThisPointButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_route_to_this_point))
}

/**
 * Renders the same cancel string as the other cancel lambdas below, but each is its own instance.
 */
internal val notOnRoadCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_cancel))
}

internal val nearestRoadTitleText: @Composable (() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.dialog_nearest_road_title))
}

// Empty content slot.
internal val findingNearestRoadEmptyContent: @Composable (() -> Unit) = {
}

internal val findingNearestRoadCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_cancel))
}

internal val noNearestRoadText: @Composable (() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.dialog_nearest_road_none))
}

internal val nearestRoadCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_cancel))
}

internal val findingNearestRoadText: @Composable (() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.dialog_nearest_road_finding))
}

internal val noNearestRoadCancelButtonContent: @Composable (RowScope.() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.action_cancel))
}

internal val notOnRoadBodyText: @Composable (() -> Unit) = {
    Text(androidx.compose.ui.res.stringResource(R.string.dialog_not_on_road_body))
}
