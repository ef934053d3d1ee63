package no.welmevex.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import uniffi.navi.PlaceHit

/**
 * The hits of the last search under the search field, each with its municipality when it has one;
 * tapping a hit hands it to [onChoose], which puts it into the route.
 */
@Composable
fun NaviSearchHits(hits: List<PlaceHit>, onChoose: (PlaceHit) -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp).verticalScroll(rememberScrollState()).testTag("search_hits")) {
        hits.forEachIndexed { i, hit ->
            val place = listOf(hit.name, hit.municipality).filter { it.isNotBlank() }.distinct().joinToString(", ")
            Text(
                text = place,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.fillMaxWidth().clickable { onChoose(hit) }.padding(vertical = 6.dp).testTag("search_hit_$i"),
            )
        }
    }
}
