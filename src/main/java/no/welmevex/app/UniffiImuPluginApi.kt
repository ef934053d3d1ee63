/*
 * Implements ImuPluginApi by forwarding each call to the matching generated uniffi.navi function.
 * Results are returned as they come, and no state, checks or threading are added here.
 */
package no.welmevex.app

import uniffi.navi.ImuTickResult
import uniffi.navi.imuPluginIsEnabled
import uniffi.navi.imuPluginReleaseSensors
import uniffi.navi.imuPluginRequestCalibrate
import uniffi.navi.imuPluginRequestReset
import uniffi.navi.imuPluginSetEnabled
import uniffi.navi.imuPluginTick

/** Thin UniFFI adapter. */
object UniffiImuPluginApi : ImuPluginApi {
    override fun tick(): ImuTickResult = imuPluginTick()

    override fun isEnabled(): Boolean = imuPluginIsEnabled()

    override fun setEnabled(enabled: Boolean): String = imuPluginSetEnabled(enabled)

    override fun requestCalibrate(): String = imuPluginRequestCalibrate()

    override fun requestReset(): String = imuPluginRequestReset()

    override fun releaseSensors() = imuPluginReleaseSensors()
}
