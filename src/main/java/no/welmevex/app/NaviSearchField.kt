package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * The place search field and the choice of the waypoint a chosen hit fills: From, To or a new Via.
 * The hint names that target; for Via it counts the next free slot of the four, or says they are
 * all taken. The keyboard's search key hands the query to [onSubmit].
 */
@Composable
fun NaviSearchField(
    query: MutableState<String>,
    searchTarget: MutableState<SearchTarget>,
    viaCount: Int,
    onSubmit: () -> Unit,
) {
    val hint =
        when {
            searchTarget.value != SearchTarget.Via -> stringResource(R.string.search_placeholder)
            viaCount >= 4 -> stringResource(R.string.search_placeholder_via_full)
            viaCount == 0 -> stringResource(R.string.search_placeholder_via_empty)
            else -> stringResource(R.string.search_placeholder_via_n, viaCount + 1)
        }
    Column {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = { Text(hint) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
            modifier = Modifier.fillMaxWidth().testTag("search_field"),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            SearchTarget.entries.forEach { target ->
                val label =
                    when (target) {
                        SearchTarget.From -> R.string.waypoint_from
                        SearchTarget.To -> R.string.waypoint_to
                        SearchTarget.Via -> R.string.waypoint_via
                    }
                FilterChip(
                    selected = searchTarget.value == target,
                    onClick = { searchTarget.value = target },
                    label = { NaviText(text = stringResource(label)) },
                    modifier = Modifier.testTag("search_target_${target.name.lowercase()}"),
                )
            }
        }
    }
}
