package no.welmevex.app

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.welmevex.app.cat.BenshiBluetooth
import org.json.JSONObject
import uniffi.navi.catPluginConnectTcp
import uniffi.navi.catPluginDisconnect
import uniffi.navi.catPluginNetworkFollowJson

/**
 * The CAT radio sheet in a dialog over the map. Its state starts from the plugin's status
 * (refreshCatUi) and each control drives the plugin: connect a paired Benshi radio over Bluetooth
 * or a hamlib rigctld over TCP, disconnect, follow a repeater network, update the repeater list.
 * The host, port, model and radio choices live as long as the sheet is open.
 *
 * A launch's CAT extras waiting on NaviMapTestHooks are taken as the sheet opens: a radio
 * address to select, a network choice, and a connect request.
 */
@Composable
fun CatSheetDialog(
    mapState: MutableState<MapRouteState>,
    status: MutableState<String>,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val catUi = remember { mutableStateOf(CatUiState()) }
    val updateBusy = remember { mutableStateOf(false) }
    // Bluetooth needs BLUETOOTH_CONNECT from Android 12 on: it is asked for where the sheet lists the
    // paired radios or connects one, and what waited for the answer runs once it comes (without the
    // permission it says so).
    val afterBluetoothAnswer = remember { mutableStateOf<(() -> Unit)?>(null) }
    val askBluetooth =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            afterBluetoothAnswer.value?.invoke()
            afterBluetoothAnswer.value = null
        }
    fun withBluetooth(action: () -> Unit) {
        if (BenshiBluetooth.hasPermission(context)) {
            action()
        } else {
            afterBluetoothAnswer.value = action
            askBluetooth.launch(BenshiBluetooth.runtimePermissions())
        }
    }

    // Runs [call] off the main thread, shows what it answered and reads the status back.
    fun callPlugin(call: () -> String) {
        scope.launch {
            val message = withContext(Dispatchers.IO) {
                runCatching(call).getOrElse { "FAIL: ${it.message}" }.also {
                    runCatching { refreshCatUi(context, catUi, mapState) }
                }
            }
            catUi.value = catUi.value.copy(lastMessage = message, benshiConnecting = false)
        }
    }

    // "auto" follows the nearest network; "standalone" and "off" follow none, and only "off"
    // leaves the radio where it is.
    fun follow(choice: String) {
        catUi.value = catUi.value.copy(networkChoice = choice)
        val network = when (choice) {
            "auto" -> catUi.value.networkNames.firstOrNull()?.name.orEmpty()
            "standalone", "off" -> ""
            else -> choice
        }
        callPlugin {
            val answer = catPluginNetworkFollowJson(JSONObject().put("network_id", network).toString())
            if (choice != "off" && MapHudPrefs.loadCatPluginEnabled(context)) applyCatNetworkFollow(context)
            answer
        }
    }

    fun connect() {
        val state = catUi.value
        if (state.backend == "hamlib") {
            val port = state.port.trim().toIntOrNull()?.takeIf { it in 1..65535 } ?: 4532
            callPlugin { catPluginConnectTcp(state.host.trim(), port.toUShort(), false) }
        } else if (state.benshiAddress.isBlank()) {
            catUi.value = state.copy(lastMessage = context.getString(R.string.cat_benshi_select_radio))
        } else withBluetooth {
            catUi.value = catUi.value.copy(benshiConnecting = true, lastMessage = context.getString(R.string.cat_benshi_connecting))
            val name = state.benshiDevices.firstOrNull { it.address.equals(state.benshiAddress, true) }?.name ?: state.benshiAddress
            callPlugin {
                val answer = connectBenshi(context, state.benshiAddress, state.scratchChannel.toUByte(), name)
                // A connected radio is tuned to the repeater it follows at once.
                if (answer.startsWith("OK") && MapHudPrefs.loadCatPluginEnabled(context)) applyCatNetworkFollow(context)
                answer
            }
        }
    }

    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { runCatching { refreshCatUi(context, catUi, mapState) } }
        NaviMapTestHooks.pendingBenshiAddress?.let { address ->
            NaviMapTestHooks.pendingBenshiAddress = null
            catUi.value = catUi.value.copy(backend = "benshi", benshiAddress = address)
        }
        NaviMapTestHooks.pendingCatNetworkChoice?.let { choice ->
            NaviMapTestHooks.pendingCatNetworkChoice = null
            follow(choice)
        }
        if (NaviMapTestHooks.pendingConnectBenshi) {
            NaviMapTestHooks.pendingConnectBenshi = false
            connect()
        }
    }

    Dialog(onDismissRequest = onClose) {
        CatStatusSheet(
            state = catUi.value,
            onHostChange = { catUi.value = catUi.value.copy(host = it) },
            onPortChange = { catUi.value = catUi.value.copy(port = it.filter(Char::isDigit).take(5)) },
            onRigModelChange = { catUi.value = catUi.value.copy(rigModel = it) },
            onBaudRateChange = { catUi.value = catUi.value.copy(baudRate = it) },
            onBackendChange = { catUi.value = catUi.value.copy(backend = it) },
            onScratchChannelChange = { catUi.value = catUi.value.copy(scratchChannel = it) },
            onBenshiDeviceSelect = { catUi.value = catUi.value.copy(benshiAddress = it) },
            onBenshiRefreshDevices = { withBluetooth {
                // Null means Bluetooth can't be used: no permission, or no adapter or radio off.
                val devices = BenshiBluetooth.bondedDevices(context)
                val notice = when {
                    !BenshiBluetooth.hasPermission(context) -> context.getString(R.string.cat_benshi_permission_needed)
                    devices == null -> context.getString(R.string.cat_benshi_bluetooth_off)
                    else -> ""
                }
                catUi.value = catUi.value.copy(benshiDevices = devices.orEmpty(), benshiDevicesNotice = notice)
            } },
            onDemoModeDeveloperChange = { catUi.value = catUi.value.copy(demoModeDeveloper = it) },
            onFollowNetworkChange = { follow(it) },
            onFollowNetworkDraft = { catUi.value = catUi.value.copy(followNetworkId = it) },
            onConnect = { connect() },
            onDisconnect = { callPlugin { catPluginDisconnect() } },
            onRefresh = {
                scope.launch { withContext(Dispatchers.IO) { runCatching { refreshCatUi(context, catUi, mapState) } } }
            },
            onFollowEnable = { follow(catUi.value.followNetworkId.trim()) },
            onFollowDisable = { follow("off") },
            onUpdateRepeaters = {
                updateBusy.value = true
                // The list comes from the repeater server; the drop folder's KML files are added.
                val payload = JSONObject()
                    .put("dir", CatBootstrap.repeaterDropDir(context).absolutePath)
                    .put("base", "https://repeater-server.example")
                    .toString()
                scope.launch {
                    runCatching { updateCatRepeater(payload, catUi, context, mapState, status, updateBusy) }
                        .onFailure { catUi.value = catUi.value.copy(lastMessage = "FAIL: ${it.message}") }
                }
            },
            onConsensusRelocationChange = { catUi.value = catUi.value.copy(consensusRelocation = it) },
            onClose = onClose,
            updateRepeatersBusy = updateBusy.value,
        )
    }
}
