package no.welmevex.app

import uniffi.navi.ImuTickResult

/**
 * Dependency seam for [ImuPluginController] over the native IMU plugin.
 */
interface ImuPluginApi {
  /**
   * Returns a status; an "OK" prefix means success to the controller.
   */
  fun setEnabled(enabled: Boolean): String

  fun tick(): ImuTickResult

  fun requestCalibrate(): String

  fun requestReset(): String

  fun isEnabled(): Boolean

  fun releaseSensors()
}
