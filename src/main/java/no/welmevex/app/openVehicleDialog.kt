package no.welmevex.app

import androidx.compose.runtime.MutableState

/** The drive settings' Vehicle button ([VehicleButtonLambda]): opens the vehicle dialog. */
fun openVehicleDialog(state: MutableState<Any?>): Any? {
    state.value = true
    return null
}
