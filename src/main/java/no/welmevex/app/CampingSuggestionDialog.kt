package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.navi.CampingCallKind
import uniffi.navi.campingPluginCapabilitySourcesJson
import uniffi.navi.campingPluginSetEnabled
import uniffi.navi.campingPluginSuggestAlongRoute

/** How many overnight spots the sheet asks the camping plugin for. */
private const val MAX_CAMPING_SUGGESTIONS = 12u

/**
 * The camping plugin's overnight suggestions along the route, in a dialog: vehicle spots, then
 * tent spots on foot from the corridor, each card with Camp here or Not here. While the plugin is
 * off (in settings or for this session) the sheet says why and offers to turn it back on, which
 * [onEnabledChange] reports to the switch; when the plugin can't answer, its message shows.
 * (Its labels and headings are the pieces in CampingSuggestionSheetLabels.)
 */
@Composable
fun CampingSuggestionDialog(onEnabledChange: (Boolean) -> Unit, onClose: () -> Unit) {
    val context = LocalContext.current
    val labels = CampingSuggestionSheetLabels
    val disabledReason = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val sources = remember { mutableStateOf("") }
    val sections = remember { mutableStateOf<Map<String, CampingSuggestionListModel>>(emptyMap()) }
    val loads = remember { mutableIntStateOf(0) }
    LaunchedEffect(loads.intValue) {
        // The plugin is asked off the main thread, and its answer is shown from the main thread: the
        // list, laid out there, never reads an answer half written (a vehicle section of the last
        // answer beside the on-foot cards of the new one, or fewer items than it counted).
        runCatching {
            withContext(Dispatchers.IO) {
                val reason = loadCampingDisableReason(context)
                val capabilities = campingPluginCapabilitySourcesJson()
                Triple(reason, capabilities, if (reason.isEmpty()) campingPluginSuggestAlongRoute(MAX_CAMPING_SUGGESTIONS) else null)
            }
        }.onSuccess { (reason, capabilities, result) ->
            sources.value = capabilities
            if (result != null) {
                message.value = if (result.kind == CampingCallKind.OK) "" else result.message
                sections.value = result.resultJson?.let(::campingSuggestionSections).orEmpty()
            }
            disabledReason.value = reason
        }.onFailure { message.value = it.message.orEmpty() }
    }
    val campHere = CampHereTonightLambda.create(sections)
    val notHere = UndoCampHereTonightLambda.create(sections)
    val onCampHere: (CampingCardModel) -> Unit = { campHere(it) }
    val onNotHere: (CampingCardModel) -> Unit = { notHere(it) }

    // One section: its heading, then its cards, or the line that says it has none.
    fun LazyListScope.section(
        heading: @Composable LazyItemScope.() -> Unit,
        empty: @Composable LazyItemScope.() -> Unit,
        list: CampingSuggestionListModel?,
        key: ((Int, CampingCardModel) -> Any, List<CampingCardModel>) -> (Int) -> Any,
        type: (List<CampingCardModel>) -> (Int) -> Any?,
        card: @Composable LazyItemScope.(List<CampingCardModel>, Int) -> Unit,
    ) {
        item(content = heading)
        val cards = list?.cards.orEmpty()
        if (cards.isEmpty()) {
            item(content = empty)
        } else {
            items(cards.size, key = key({ _, c -> c.id }, cards), contentType = type(cards)) { i -> card(cards, i) }
        }
        list?.disclaimer?.takeIf { it.isNotBlank() }?.let { text ->
            item { Text(text, style = MaterialTheme.typography.bodySmall) }
        }
    }

    Dialog(onDismissRequest = onClose) {
        Surface(
            modifier = Modifier.fillMaxWidth().testTag("camping_suggestion_sheet"),
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 8.dp,
        ) {
            LazyColumn(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                item { Text(stringResource(R.string.camping_suggestions_title), style = MaterialTheme.typography.titleMedium) }
                if (disabledReason.value.isNotEmpty()) {
                    item {
                        Text(stringResource(R.string.ui_camping_plugin_disabled_for_this_session))
                        Text(disabledReason.value, modifier = Modifier.testTag("camping_disabled_reason"), style = MaterialTheme.typography.bodySmall)
                        OutlinedButton(
                            onClick = {
                                // Turned back on as the switch does: saved, then the sheet loads again.
                                MapHudPrefs.saveCampingPluginEnabled(context, true)
                                onEnabledChange(runCatching { campingPluginSetEnabled(true) }.getOrDefault("").startsWith("OK"))
                                loads.intValue++
                            },
                            modifier = Modifier.testTag("camping_reenable"),
                            content = labels.getCampingReenableLabel(),
                        )
                    }
                } else {
                    if (message.value.isNotEmpty()) {
                        item { Text(message.value, modifier = Modifier.testTag("camping_message"), style = MaterialTheme.typography.bodySmall) }
                    }
                    section(
                        labels.getVehicleOvernightHeading(), labels.getNoVehicleOvernightSpotsText(),
                        sections.value["vehicle"], ::CampingSuggestionVehicleItemKey, ::CampingSuggestionVehicleItemType,
                    ) { cards, i -> CampingSuggestionVehicleItemContent(cards, onCampHere, onNotHere).invoke(this, i) }
                    section(
                        labels.getOnFootFromHereHeading(), labels.getNoWalkInTentSpotsText(),
                        sections.value["on_foot"], ::CampingSuggestionOnFootItemKey, ::CampingSuggestionOnFootItemType,
                    ) { cards, i -> CampingSuggestionOnFootItemContent(cards, onCampHere, onNotHere).invoke(this, i) }
                }
                if (sources.value.isNotEmpty()) {
                    item {
                        Text(
                            "${stringResource(R.string.camping_sources)}: ${sources.value}",
                            modifier = Modifier.testTag("camping_sources"),
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                item {
                    TextButton(
                        onClick = onClose,
                        modifier = Modifier.testTag("camping_close"),
                        content = labels.getCampingCloseLabel(),
                    )
                }
            }
        }
    }
}
