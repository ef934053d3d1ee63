/*
 * Lays out one card as a column: the name, then a tier and distance line, then a single button
 * chosen by card.campedTonight. Taps are only reported through the two callbacks and the card is
 * never changed here, so the button swaps only when the caller recomposes with a card whose
 * campedTonight differs.
 */
package no.welmevex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * One camping suggestion card in [section] ("vehicle", "on_foot" or "list"): the spot, its tier
 * and distance, and "Camp here" or, once chosen for tonight, "Not here" to undo that.
 */
@Composable
fun CampingCardBlock(
    card: CampingCardModel,
    section: String,
    index: Int,
    onCampHereTonight: (CampingCardModel) -> Unit,
    onUndoCampHereTonight: (CampingCardModel) -> Unit,
) {
    val labels = CampingSuggestionSheetLabels
    // The tag joins section and index, so section "vehicle" with index 2 gives
    // camping_card_vehicle_2.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .testTag("camping_card_${section}_$index"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(card.name, style = MaterialTheme.typography.titleSmall)
        // Locale.US keeps a dot as the decimal separator on any device, and %.1f rounds to one
        // place, so 3.46 shows as 3.5 km.
        Text(
            "Tier ${card.tier} · ${String.format(Locale.US, "%.1f", card.distanceKm)} km",
            style = MaterialTheme.typography.bodySmall,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each button passes the card it was drawn with, which is the model from this
            // composition.
            if (card.campedTonight) {
                OutlinedButton(
                    onClick = { onUndoCampHereTonight(card) },
                    modifier = Modifier.testTag("camping_not_here_${section}_$index"),
                    content = labels.getNotHereLabel(),
                )
            } else {
                Button(
                    onClick = { onCampHereTonight(card) },
                    modifier = Modifier.testTag("camping_camp_here_${section}_$index"),
                    content = labels.getCampHereLabel(),
                )
            }
        }
    }
}
