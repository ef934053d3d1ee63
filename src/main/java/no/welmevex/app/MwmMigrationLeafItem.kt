/*
 * Renders one migration plan leaf inside a lazy list, looked up by its index in the supplied list.
 * In choose mode, toggling the checkbox runs the handler built by ToggleLeafExclusion for that
 * leaf. Any status notes that apply are joined onto a smaller second line.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

// One row of the migration offer list: optional exclusion checkbox, name with size and status notes.
@Composable
internal fun LazyItemScope.MwmMigrationLeafItem(
    items: List<MwmMigration.PlanLeaf>,
    state: MwmMigration.UiState,
    context: Context,
    index: Int,
) {
    // The index must lie within items, or this lookup throws.
    val leaf = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("mwm_mig_leaf_${leaf.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (state.chooseMode) {
            // Checked is the inverse of excluded, so a ticked box means the leaf is kept; remember
            // rebuilds the handler only when context or leaf changes.
            Checkbox(
                checked = !leaf.excluded,
                onCheckedChange = remember(context, leaf) { ToggleLeafExclusion(context, leaf) },
            )
        }
        // Weight 1f gives the text column whatever width the checkbox leaves.
        Column(modifier = Modifier.weight(1f)) {
            Text("${leaf.displayName} (${formatBytes(leaf.bytes)})")
            val flags = buildList {
                // A leaf with one sharer gets no note; with three sharers the note receives 3.
                if (leaf.sharedBy.size > 1) {
                    add(stringResource(R.string.mwm_mig_shared, leaf.sharedBy.size))
                }
                if (leaf.installed) {
                    add(stringResource(R.string.mwm_mig_already))
                }
                if (leaf.mostlyOutside) {
                    add(stringResource(R.string.mwm_mig_outside))
                }
            }
            // With no notes the second line is omitted entirely.
            if (flags.isNotEmpty()) {
                Text(
                    flags.joinToString("; "),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
