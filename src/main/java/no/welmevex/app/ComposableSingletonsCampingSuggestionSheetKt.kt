package no.welmevex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Each lambda captures nothing, so one stored instance serves every caller. The fields are private
 * and never reassigned, so each getter returns the same instance on every call.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming", "TooManyFunctions")
object `ComposableSingletons$CampingSuggestionSheetKt` {

    /**
     * The RowScope receiver means these label lambdas can only be placed in Row-scoped slots,
     * unlike the LazyItemScope list entries.
     */
    private var `lambda$1462174172`: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.camping_reenable))
    }
    /**
     * The empty-list messages use bodySmall so they read smaller than the titleSmall section
     * headings.
     */
    private var `_lambda$_1049464883`: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(
            text = stringResource(R.string.ui_no_vehicle_overnight_spots_along_this_corridor),
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Only this heading gets top padding; the vehicle heading has none. Keep the tag string
     * unchanged, because testTag lookups match it exactly.
     */
    private var `lambda$1687639465`: @Composable (LazyItemScope.() -> Unit) = { ->
        val text = stringResource(R.string.ui_on_foot_from_here)
        val style = MaterialTheme.typography.titleSmall
        Text(
            text = text,
            modifier = Modifier
                .padding(top = 4.dp)
                .testTag("camping_section_on_foot"),
            style = style
        )
    }

    private var `_lambda$_439020832`: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.camping_camp_here))
    }

    private var `lambda$1519216109`: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.camping_not_here))
    }
    /**
     * Keep this tag string unchanged for the same reason as the on-foot heading's tag.
     */
    private var `lambda$1251882610`: @Composable (LazyItemScope.() -> Unit) = { ->
        val text = stringResource(R.string.ui_vehicle_overnight)
        val style = MaterialTheme.typography.titleSmall
        Text(
            text = text,
            modifier = Modifier.testTag("camping_section_vehicle"),
            style = style
        )
    }

    private var `lambda$2000856132`: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(
            text = stringResource(R.string.ui_no_walk_in_tent_spots_from_the_corridor),
            style = MaterialTheme.typography.bodySmall
        )
    }

    private var `lambda$80191254`: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(
            text = stringResource(R.string.ui_no_tent_spots_found_along_this_corridor),
            style = MaterialTheme.typography.bodySmall
        )
    }

    private var `_lambda$_726749119`: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.action_close))
    }
    fun `getLambda$_1049464883$Navi_app_release`(): @Composable (LazyItemScope.() -> Unit) {
        return `_lambda$_1049464883`
    }

    fun `getLambda$1251882610$Navi_app_release`(): @Composable (LazyItemScope.() -> Unit) {
        return `lambda$1251882610`
    }

    fun `getLambda$2000856132$Navi_app_release`(): @Composable (LazyItemScope.() -> Unit) {
        return `lambda$2000856132`
    }

    fun `getLambda$80191254$Navi_app_release`(): @Composable (LazyItemScope.() -> Unit) {
        return `lambda$80191254`
    }

    fun `getLambda$_439020832$Navi_app_release`(): @Composable (RowScope.() -> Unit) {
        return `_lambda$_439020832`
    }

    fun `getLambda$_726749119$Navi_app_release`(): @Composable (RowScope.() -> Unit) {
        return `_lambda$_726749119`
    }

    fun `getLambda$1462174172$Navi_app_release`(): @Composable (RowScope.() -> Unit) {
        return `lambda$1462174172`
    }

    fun `getLambda$1519216109$Navi_app_release`(): @Composable (RowScope.() -> Unit) {
        return `lambda$1519216109`
    }

    fun `getLambda$1687639465$Navi_app_release`(): @Composable (LazyItemScope.() -> Unit) {
        return `lambda$1687639465`
    }
}
