package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * The map settings' units choice ([UnitSystemChoiceLambda]): [state] is the screen's HUD state,
 * which renders distances and speeds in [system]; the choice is saved for the next start.
 */
fun chooseUnitSystem(context: Context, state: MutableState<Any?>, system: UnitSystem): Any? {
    @Suppress("UNCHECKED_CAST")
    val driveHud = state as MutableState<DriveHudState>
    driveHud.value = driveHud.value.copy(unitSystem = system)
    MapHudPrefs.saveUnitSystem(context, system)
    return null
}
