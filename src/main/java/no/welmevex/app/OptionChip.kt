package no.welmevex.app

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

/** One on/off route option of the planner: a chip named [label] that toggles [state]. */
@Composable
fun OptionChip(tag: String, label: Int, state: MutableState<Boolean>) {
    FilterChip(
        selected = state.value,
        onClick = { state.value = !state.value },
        label = { Text(stringResource(label)) },
        modifier = Modifier.testTag(tag),
    )
}
