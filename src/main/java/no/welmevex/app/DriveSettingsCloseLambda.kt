package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Forwards a no-argument callback to [closeDriveSettings]. */
class DriveSettingsCloseLambda(
    val showDriveSettingsState: MutableState<Any?>
) : Function0<Any?> {
    /**
     * Only the showDriveSettingsState holder is captured; the callee decides what to read or write.
     */
    override fun invoke(): Any? = closeDriveSettings(showDriveSettingsState)

    companion object {
        @JvmStatic
        fun create(showDriveSettingsState: MutableState<Any?>): DriveSettingsCloseLambda = DriveSettingsCloseLambda(showDriveSettingsState)
    }
}
