/*
 * Holds just one state, showVehicleDialogState; every call passes it on with no other input and
 * returns what the called function returns.
 */
package no.welmevex.app

import androidx.compose.runtime.MutableState

/** Forwards a no-argument callback to [openVehicleDialog]. */
class VehicleButtonLambda(
    val showVehicleDialogState: MutableState<Any?>
) : Function0<Any?> {
    override fun invoke(): Any? = openVehicleDialog(showVehicleDialogState)

    companion object {
        @JvmStatic
        fun create(showVehicleDialogState: MutableState<Any?>): VehicleButtonLambda = VehicleButtonLambda(showVehicleDialogState)
    }
}
