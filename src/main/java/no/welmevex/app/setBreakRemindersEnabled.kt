package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * The drive settings' break reminders switch ([BreakRemindersSwitchLambda]): [state] is the
 * screen's HUD state; the choice is saved for the next start.
 */
fun setBreakRemindersEnabled(context: Context, state: MutableState<Any?>, enabled: Boolean): Any? {
    @Suppress("UNCHECKED_CAST")
    val driveHud = state as MutableState<DriveHudState>
    driveHud.value = driveHud.value.copy(breakRemindersEnabled = enabled)
    MapHudPrefs.saveBreakRemindersEnabled(context, enabled)
    return null
}
