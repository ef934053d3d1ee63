package no.welmevex.app

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import uniffi.navi.ImuCallKind

/**
 * Owns the IMU plugin's toggle/readout state and drives its tick loop.
 *
 * The tick loop only runs while the plugin is initialized, enabled, not failed and the
 * app is in the foreground (see [shouldRun]).
 */
class ImuPluginController(
  private val api: ImuPluginApi,
) {
  private val mutable = MutableStateFlow(ImuUiState())

  val state: StateFlow<ImuUiState> = mutable.asStateFlow()

  @Volatile
  private var foreground: Boolean = false

  /** Marks the plugin initialized and takes the enabled flag from the native side. */
  fun markInitialized() {
    mutable.value = mutable.value.copy(
      initialized = true,
      enabled = api.isEnabled(),
    )
  }

  /** Reports an init failure; the plugin stays uninitialized and failed. */
  fun markUnavailable(message: String) {
    mutable.value = mutable.value.copy(initialized = false, statusMessage = message, failed = true)
  }

  fun setForeground(value: Boolean) {
    foreground = value
  }

  fun shouldRun(): Boolean {
    val snapshot = mutable.value
    return snapshot.initialized && snapshot.enabled && !snapshot.failed && foreground
  }

  /**
   * Toggle handler. Turning OFF immediately releases the sensors via
   * [ImuPluginApi.releaseSensors]. A non-"OK" answer is only shown as the status message.
   */
  fun setEnabled(enabled: Boolean): String {
    val result = api.setEnabled(enabled)
    // Any answer starting with "OK" counts as success; otherwise enabled, readout and failed stay
    // unchanged.
    if (result.startsWith("OK")) {
      if (!enabled) {
        api.releaseSensors()
      }
      // Clearing failed lets shouldRun hold again after a tick failure; the old readout is
      // dropped.
      mutable.value = mutable.value.copy(enabled = enabled, readout = null, statusMessage = null, failed = false)
    } else {
      mutable.value = mutable.value.copy(statusMessage = result)
    }
    return result
  }

  fun tickOnce() {
    val snapshot = mutable.value
    if (!snapshot.initialized || !snapshot.enabled) return
    val result = api.tick()
    // A failed tick sets failed, which stops runLoop at its next check; only a successful
    // setEnabled clears it.
    if (result.kind != ImuCallKind.OK) {
      api.releaseSensors()
      mutable.update {
        it.copy(
          readout = null,
          statusMessage = result.message,
          failed = true,
        )
      }
      return
    }
    val readout = ImuReadoutParser.parse(result.stateJson)
    mutable.update { current ->
      if (!current.enabled) current else current.copy(
        readout = readout,
        statusMessage = null,
        failed = false,
      )
    }
  }

  /**
   * Calls [tickOnce] every [tickMs] for as long as [shouldRun] holds and the coroutine is
   * active; the sensors are released when the loop ends, fails or is cancelled.
   */
  suspend fun runLoop(tickMs: Long = TICK_MS) {
    try {
      // Checked before every tick, so disabling or backgrounding ends the loop within one tickMs
      // delay.
      while (coroutineContext.isActive && shouldRun()) {
        tickOnce()
        // With the default 125 ms this gives eight ticks per second.
        delay(tickMs)
      }
    } finally {
      // Runs on cancellation too, since delay throws when the coroutine is cancelled.
      api.releaseSensors()
    }
  }

  fun calibrate(): String = api.requestCalibrate()

  fun reset(): String = api.requestReset()

  /** Releases the native sensor listener. */
  fun release() {
    api.releaseSensors()
  }

  companion object {
    /** Default tick interval of [runLoop] in milliseconds. */
    const val TICK_MS: Long = 125
  }
}
