/*
 * Holds the fixed text pieces of a camping suggestion sheet as composable lambdas, each built once
 * when the object is first used and handed out through a matching getter. Lambdas with a RowScope
 * receiver fit row-shaped content slots such as Material button content. Lambdas with a
 * LazyItemScope receiver fit item blocks of a lazy list. Every piece reads its text from string
 * resources when composed, so it follows the current locale.
 */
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
 * The suppressions cover the getter names and the number of members in this object.
 */
@Suppress("FunctionName", "ktlint:standard:function-naming", "TooManyFunctions")
object CampingSuggestionSheetLabels {

    /**
     * The RowScope receiver lets this lambda be passed straight to a content slot that expects
     * RowScope.() -> Unit.
     */
    private var campingReenableLabel: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.camping_reenable))
    }
    /**
     * Body-small style marks this as an empty-state note under a section heading rather than a
     * heading itself.
     */
    private var noVehicleOvernightSpotsText: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(
            text = stringResource(R.string.ui_no_vehicle_overnight_spots_along_this_corridor),
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * The top padding of 4.dp sets this heading apart from the list items above it. The test tag
     * lets UI tests find the on-foot section.
     */
    private var onFootFromHereHeading: @Composable (LazyItemScope.() -> Unit) = { ->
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

    private var campHereLabel: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.camping_camp_here))
    }

    private var notHereLabel: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.camping_not_here))
    }
    /**
     * This heading has no top padding, unlike the on-foot heading, and carries its own section
     * test tag.
     */
    private var vehicleOvernightHeading: @Composable (LazyItemScope.() -> Unit) = { ->
        val text = stringResource(R.string.ui_vehicle_overnight)
        val style = MaterialTheme.typography.titleSmall
        Text(
            text = text,
            modifier = Modifier.testTag("camping_section_vehicle"),
            style = style
        )
    }

    private var noWalkInTentSpotsText: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(
            text = stringResource(R.string.ui_no_walk_in_tent_spots_from_the_corridor),
            style = MaterialTheme.typography.bodySmall
        )
    }

    private var noTentSpotsFoundText: @Composable (LazyItemScope.() -> Unit) = { ->
        Text(
            text = stringResource(R.string.ui_no_tent_spots_found_along_this_corridor),
            style = MaterialTheme.typography.bodySmall
        )
    }

    /**
     * Uses the shared close action string rather than a camping-specific one.
     */
    private var campingCloseLabel: @Composable (RowScope.() -> Unit) = { ->
        Text(text = stringResource(R.string.action_close))
    }
    /**
     * Each getter returns the same stored lambda instance on every call, so callers get a stable
     * reference.
     */
    fun getNoVehicleOvernightSpotsText(): @Composable (LazyItemScope.() -> Unit) {
        return noVehicleOvernightSpotsText
    }

    fun getVehicleOvernightHeading(): @Composable (LazyItemScope.() -> Unit) {
        return vehicleOvernightHeading
    }

    fun getNoWalkInTentSpotsText(): @Composable (LazyItemScope.() -> Unit) {
        return noWalkInTentSpotsText
    }

    fun getNoTentSpotsFoundText(): @Composable (LazyItemScope.() -> Unit) {
        return noTentSpotsFoundText
    }

    fun getCampHereLabel(): @Composable (RowScope.() -> Unit) {
        return campHereLabel
    }

    fun getCampingCloseLabel(): @Composable (RowScope.() -> Unit) {
        return campingCloseLabel
    }

    fun getCampingReenableLabel(): @Composable (RowScope.() -> Unit) {
        return campingReenableLabel
    }

    fun getNotHereLabel(): @Composable (RowScope.() -> Unit) {
        return notHereLabel
    }

    fun getOnFootFromHereHeading(): @Composable (LazyItemScope.() -> Unit) {
        return onFootFromHereHeading
    }
}
