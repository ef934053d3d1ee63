/*
 * Shows an AlertDialog with one decimal text field per vehicle limit, filled from an
 * FfiVehicleLimits value. The six fields are described once as (test tag, label, current value)
 * triples. The dialog keeps one text state per triple, in the same order, and Save reads them back
 * by position into a new FfiVehicleLimits, so the list order and the v[0] to v[5] mapping must
 * stay in step. Close and dismissing the dialog both call onClose without saving.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import uniffi.navi.FfiVehicleLimits

/**
 * The vehicle dimensions dialog of the drive settings: axle and bogie weight, height, total
 * weight, width and length, as [limits] holds them. Save hands back the limits typed (a blank or
 * unreadable field is no limit); Close leaves them as they were.
 */
@Composable
fun VehicleLimitsDialog(limits: FfiVehicleLimits, onSave: (FfiVehicleLimits) -> Unit, onClose: () -> Unit) {
    val labels = MainActivityLabels
    // This list is rebuilt on every recomposition, but only its first build seeds the remembered
    // texts below.
    val fields =
        listOf(
            Triple("vehicle_axle_weight_kg", labels.vehicleAxleWeightKgLabel, limits.axleWeightKg),
            Triple("vehicle_bogie_weight_kg", labels.vehicleBogieWeightKgLabel, limits.bogieWeightKg),
            Triple("vehicle_height_m", labels.vehicleHeightMLabel, limits.heightM),
            Triple("vehicle_total_weight_kg", labels.vehicleTotalWeightKgLabel, limits.totalWeightKg),
            Triple("vehicle_width_m", labels.vehicleWidthMLabel, limits.widthM),
            Triple("vehicle_length_m", labels.vehicleLengthMLabel, limits.lengthM),
        )
    // remember has no key, so the fields take limits only once; a new limits value passed while
    // the dialog stays shown does not refill them. A null limit starts as an empty field, and
    // heightM 4.2 starts as "4.2".
    val texts = remember { fields.map { mutableStateOf(it.third?.toString().orEmpty()) } }
    // On Save each text is trimmed, a comma becomes a decimal point, and anything unparsable or
    // not above zero becomes null. For example " 3,5 " gives 3.5, while "0", "-1" and "abc" all
    // give null.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(stringResource(R.string.vehicle_limits_title)) },
        text = {
            Column {
                // The third value of each triple is ignored here; each field shows and edits
                // texts[i], which is tied to the triple at the same index.
                fields.forEachIndexed { i, (tag, label, _) ->
                    OutlinedTextField(
                        value = texts[i].value,
                        onValueChange = { texts[i].value = it },
                        label = label,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        modifier = Modifier.testTag(tag),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    val v = texts.map { it.value.trim().replace(',', '.').toDoubleOrNull()?.takeIf { d -> d > 0.0 } }
                    onSave(FfiVehicleLimits(axleWeightKg = v[0], bogieWeightKg = v[1], heightM = v[2], totalWeightKg = v[3], widthM = v[4], lengthM = v[5]))
                },
                modifier = Modifier.testTag("vehicle_save"),
                content = labels.vehicleLimitsSaveLabel,
            )
        },
        dismissButton = {
            TextButton(onClick = onClose, modifier = Modifier.testTag("vehicle_close"), content = labels.vehicleLimitsCloseLabel)
        },
    )
}
