package no.welmevex.app

import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.navi.campingPluginSetEnabled
import uniffi.navi.catPluginSetEnabled

/**
 * The plugins section at the end of the Tools panel: the CAT radio switch and its sheet, the
 * instrument-cluster and IMU panels, and the camping switch and its suggestions sheet. Each switch
 * saves its setting and turns the plugin on or off at once; a plugin that can't start (no guest)
 * leaves its switch off.
 *
 * The CAT sheet also opens for a launch's navi_open_cat_sheet extra: the poller opens Tools
 * while that request waits on NaviMapTestHooks, and this section takes it. [mapState] gives the
 * CAT plugin the map's position and [status] the screen's status line; both default to the
 * section's own.
 */
@Composable
fun ToolsPluginsSection(
    mapState: MutableState<MapRouteState> = remember { mutableStateOf(MapRouteState()) },
    status: MutableState<String> = remember { mutableStateOf("") },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val catEnabled = remember { mutableStateOf(MapHudPrefs.loadCatPluginEnabled(context)) }
    val campingEnabled = remember { mutableStateOf(MapHudPrefs.loadCampingPluginEnabled(context)) }
    val showCatSheet = remember { mutableStateOf(false) }
    val showCampingSheet = remember { mutableStateOf(false) }
    // Runs [apply], which switches a plugin and answers whether the plugin took the change, on the
    // IO dispatcher; a switch the plugin refused goes back off.
    fun toggle(switch: MutableState<Boolean>, on: Boolean, apply: () -> Boolean) {
        switch.value = on
        scope.launch {
            if (!withContext(Dispatchers.IO) { runCatching(apply).getOrDefault(false) }) switch.value = false
        }
    }
    // Checked every 250 ms on the main looper, as the screen's hook poller runs.
    DisposableEffect(Unit) {
        val handler = Handler(Looper.getMainLooper())
        val takeCatSheetRequest = object : Runnable {
            override fun run() {
                if (NaviMapTestHooks.pendingOpenCatSheet) {
                    NaviMapTestHooks.pendingOpenCatSheet = false
                    showCatSheet.value = true
                }
                handler.postDelayed(this, 250)
            }
        }
        handler.post(takeCatSheetRequest)
        onDispose { handler.removeCallbacks(takeCatSheetRequest) }
    }
    Column(
        modifier = Modifier.fillMaxWidth().testTag("tools_plugins_section"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(text = stringResource(R.string.ui_plugins), style = MaterialTheme.typography.titleMedium)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = { showCatSheet.value = true }, modifier = Modifier.testTag("btn_cat_sheet")) {
                Text(stringResource(R.string.cat_plugin_toggle_label))
            }
            Switch(
                checked = catEnabled.value,
                onCheckedChange = { on ->
                    toggle(catEnabled, on) {
                        CatBootstrap.ensureInitialized(context)
                        val ok = catPluginSetEnabled(on).startsWith("OK")
                        if (ok) MapHudPrefs.saveCatPluginEnabled(context, on)
                        // Switching on tunes a connected radio to the repeater it follows.
                        if (ok && on) applyCatNetworkFollow(context)
                        ok
                    }
                },
                modifier = Modifier.testTag("toggle_cat_plugin"),
            )
        }
        ClusterPluginPanel()
        ImuPluginPanel()
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(stringResource(R.string.settings_camping))
            Switch(
                checked = campingEnabled.value,
                onCheckedChange = { on ->
                    toggle(campingEnabled, on) {
                        CampingBootstrap.ensureInitialized(context)
                        val ok = campingPluginSetEnabled(on).startsWith("OK")
                        if (ok) MapHudPrefs.saveCampingPluginEnabled(context, on)
                        ok
                    }
                },
                modifier = Modifier.testTag("toggle_camping_plugin"),
            )
        }
        Text(
            stringResource(R.string.ui_informational_overnight_camping_guidance_along_the_active_ro),
            style = MaterialTheme.typography.bodySmall,
        )
        TextButton(onClick = { showCampingSheet.value = true }, modifier = Modifier.testTag("btn_camping_suggestions")) {
            Text(stringResource(R.string.camping_suggestions_title))
        }
    }
    if (showCatSheet.value) CatSheetDialog(mapState = mapState, status = status, onClose = { showCatSheet.value = false })
    if (showCampingSheet.value) {
        CampingSuggestionDialog(
            onEnabledChange = { campingEnabled.value = it },
            onClose = { showCampingSheet.value = false },
        )
    }
}
