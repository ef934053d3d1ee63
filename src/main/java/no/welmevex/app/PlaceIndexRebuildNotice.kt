package no.welmevex.app

import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import uniffi.navi.placeIndexTakeWalQuarantineRebuildRegions

/**
 * Holds at most one pending status line announcing that place search indexes are being rebuilt
 * for the listed regions.
 */
object PlaceIndexRebuildNotice {
  private val pendingLine = AtomicReference<String?>(null)

  fun offerRegions(context: Context, regions: List<String>) {
    val names =
      regions
        .map(PackRegionAvailability::normalize)
        .filter { it.isNotEmpty() }
        .map { it.substringAfterLast('/') }
        .distinct()
    if (names.isEmpty()) return
    val line =
      context.getString(
        R.string.status_place_index_rebuilding_search,
        names.joinToString(", "),
      )
    pendingLine.set(line)
  }

  fun takeLine(): String? = pendingLine.getAndSet(null)

  /** Drain native WAL quarantine regions, clear their ready stamps, and queue the status line. */
  fun drainAfterWalEvent(context: Context, dataDir: File) {
    val fromPlace =
      runCatching { placeIndexTakeWalQuarantineRebuildRegions() }
        .getOrElse { emptyList() }
        .map(PackRegionAvailability::normalize)
        .filter { it.isNotEmpty() }
    for (r in fromPlace) {
      PlaceIndexReady.clearReadyStampOnly(dataDir, r)
    }
    val fromIntegrity = PlaceIndexIntact.takeRebuildNoticeRegions()
    val merged = (fromPlace + fromIntegrity).distinct()
    if (merged.isNotEmpty()) {
      offerRegions(context, merged)
    }
  }
}
