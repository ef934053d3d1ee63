package no.welmevex.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

/**
 * A short label for a button, chip or row heading: one line, cut with an ellipsis when it does not
 * fit, so a long translation never wraps and pushes the controls beside it out of place.
 */
@Composable
fun NaviText(text: String) {
    Text(text = text, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
