/*
 * Imports a GPX file chosen or shared from another app and keeps the parsed result as Compose
 * state for the map and the panel. importUri shows the loading state, then on one background
 * thread reads the bytes under a size cap, rejects zip or gzip data, and hands the text to the
 * native parser, which returns JSON that is turned into a Doc. Every state change goes through
 * update, so the state is only written on the main thread. The drape functions turn the current
 * state into lines and markers for the map layer.
 */
package no.welmevex.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.provider.OpenableColumns
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject
import uniffi.navi.gpxParseJson

/**
 * Foreground GPX / route import.
 *
 * The file is read on a single background thread, capped at [MAX_BYTES], and
 * handed to the native parser. The parsed document lives only in [UiState]; a
 * second import replaces the first.
 */
object GpxImport {
  private const val TAG = "GpxImport"

  // Files larger than this are refused.
  const val MAX_BYTES: Int = 40 * 1024 * 1024

  // Per-line point limit handed to the parser.
  private const val MAX_POINTS_PER_LINE = 6000

  data class Line(
    val name: String,
    val kind: String,
    /** Flattened `[lat, lon, lat, lon, ...]`. */
    val latlon: DoubleArray,
    val originalPoints: Int,
    val lengthM: Double,
    val ascentM: Double?,
  ) {
    /**
     * The array holds two values per point, so 6 doubles give 3 points.
     */
    val pointCount: Int get() = latlon.size / 2
  }

  data class Wpt(val name: String, val desc: String, val lat: Double, val lon: Double, val sym: String)

  /**
   * bounds holds the first four numbers of the parser's "bounds" array in their JSON order, or
   * null when that array is absent.
   */
  data class Doc(
    val source: String,
    val name: String,
    val lines: List<Line>,
    val waypoints: List<Wpt>,
    val unsupported: List<String>,
    val bounds: DoubleArray?,
  )

  data class UiState(
    val loading: Boolean = false,
    val doc: Doc? = null,
    val selected: Int = 0,
    val error: String? = null,
    val panelVisible: Boolean = false,
    /** Bumped whenever the map should re-fit the bounds. */
    val fitEpoch: Int = 0,
    /** The last action recorded through [noteAction]. */
    val lastAction: String? = null,
  )

  // Compose state, written on the main thread only.
  private var _ui by mutableStateOf(UiState())
  val ui: UiState get() = _ui
  private fun setUi(v: UiState) {
    _ui = v
  }

  /**
   * With one worker thread, imports run one at a time in the order they were queued. The daemon
   * flag means the thread never keeps the process alive.
   */
  private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "gpx-import").apply { isDaemon = true } }
  private val main = Handler(Looper.getMainLooper())

  private fun update(f: (UiState) -> UiState) {
    // Off the main thread the change is posted, and f reads _ui only when the posted block runs.
    // So it builds on the state at that moment, not the state at the time of the call.
    if (Looper.myLooper() == Looper.getMainLooper()) setUi(f(_ui)) else main.post { setUi(f(_ui)) }
  }

  /** The URI an ACTION_VIEW / ACTION_SEND intent carries, or null. */
  fun uriFromIntent(intent: Intent?): Uri? {
    if (intent == null) return null
    return when (intent.action) {
      Intent.ACTION_VIEW -> intent.data
      Intent.ACTION_SEND ->
        if (Build.VERSION.SDK_INT >= 33) {
          intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
          // Below API 33 the untyped getter is used, and anything that is not a Uri becomes null.
          @Suppress("DEPRECATION") intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
        }
      else -> null
    }
  }

  /**
   * True only means a URI was found and queued. The import itself finishes later, and its outcome
   * shows up in ui.
   */
  fun importFromIntent(context: Context, intent: Intent?): Boolean {
    val uri = uriFromIntent(intent) ?: return false
    importUri(context, uri)
    return true
  }

  fun importUri(context: Context, uri: Uri) {
    // The background task keeps the application context, not the caller's context.
    val app = context.applicationContext
    update { it.copy(loading = true, error = null, panelVisible = true) }
    executor.execute {
      val name = displayName(app, uri)
      val t0 = System.nanoTime()
      val result =
        runCatching {
          val bytes = readCapped(app, uri)
          parse(name, bytes)
        }.getOrElse {
          Log.w(TAG, "import failed for $name: ${it.message}")
          Result.failure(it)
        }
      // The elapsed time is used only in the log line below.
      val ms = (System.nanoTime() - t0) / 1_000_000
      result
        .onSuccess { doc ->
          Log.i(
            TAG,
            "imported $name in ${ms}ms lines=${doc.lines.map { "${it.kind}:${it.name}:${it.originalPoints}pts:${it.lengthM.toInt()}m" }} waypoints=${doc.waypoints.size} unsupported=${doc.unsupported}",
          )
          // A new document resets the selection to its first line and bumps fitEpoch so the map
          // fits the new bounds.
          update { it.copy(loading = false, doc = doc, selected = 0, error = null, panelVisible = true, fitEpoch = it.fitEpoch + 1) }
        }
        .onFailure { e -> update { it.copy(loading = false, error = e.message ?: "import failed", panelVisible = true) } }
    }
  }

  private fun readCapped(context: Context, uri: Uri): ByteArray {
    val out = ByteArrayOutputStream()
    // use closes the stream. A null stream fails requireNotNull, and that failure reaches the user
    // as the error text.
    context.contentResolver.openInputStream(uri).use { stream ->
      val input = requireNotNull(stream) { "cannot open the file" }
      val buf = ByteArray(65536)
      while (true) {
        val n = input.read(buf)
        if (n < 0) break
        out.write(buf, 0, n)
        // The size is checked after each chunk, so up to one 64 KiB buffer past the cap is held
        // before the read fails. MAX_BYTES shr 20 gives 40 for the message.
        require(out.size() <= MAX_BYTES) { "file is larger than ${MAX_BYTES shr 20} MB" }
      }
    }
    return out.toByteArray()
  }

  private fun displayName(context: Context, uri: Uri): String {
    // If the query throws, the error is ignored and the name comes from the URI instead.
    runCatching {
      context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { c ->
          if (c.moveToFirst()) {
            val name = c.getString(0)
            // This return leaves displayName from inside the inline use block, and use still
            // closes the cursor.
            if (name != null) return name
          }
        }
    }
    // If the decoded last segment still contains slashes, only the part after the last one is
    // kept.
    return uri.lastPathSegment?.substringAfterLast('/') ?: "track.gpx"
  }

  // ---- parsing ---------------------------------------------------------------

  internal fun parse(source: String, bytes: ByteArray): Result<Doc> {
    // Reject gzip and zip payloads with a stated reason.
    if (bytes.size > 2 && bytes[0] == 0x1F.toByte() && bytes[1] == 0x8B.toByte()) {
      return Result.failure(IllegalArgumentException("Compressed files (zip / gzip) are not supported. Open the .gpx file itself."))
    }
    if (bytes.size > 2 && bytes[0] == 0x50.toByte() && bytes[1] == 0x4B.toByte()) {
      return Result.failure(IllegalArgumentException("Compressed files (zip / gzip) are not supported. Open the .gpx file itself."))
    }
    // The bytes are decoded as UTF-8 and a leading byte-order mark is dropped before parsing.
    val xml = String(bytes, Charsets.UTF_8).removePrefix("\uFEFF")
    return parseJson(source, gpxParseJson(xml, MAX_POINTS_PER_LINE.toUInt()))
  }

  internal fun parseJson(source: String, json: String): Result<Doc> {
    val root = JSONObject(json)
    // A missing or false "ok" counts as failure, with the parser's "error" text or a default
    // message.
    if (!root.optBoolean("ok")) {
      return Result.failure(IllegalArgumentException(root.optString("error", "not a GPX file")))
    }
    val lines = mutableListOf<Line>()
    // Routes come before tracks, so selected indexes routes first.
    lines += parseLines(root.optJSONArray("routes"), kind = "route")
    lines += parseLines(root.optJSONArray("tracks"), kind = "track")
    val waypoints =
      root.optJSONArray("waypoints")?.let { a ->
        (0 until a.length()).map { i ->
          val o = a.getJSONObject(i)
          // org.json's optString returns the text "null" for a JSON null, which is mapped to an
          // empty string here.
          Wpt(o.optString("name").takeUnless { it == "null" } ?: "", o.optString("desc").takeUnless { it == "null" } ?: "", o.getDouble("lat"), o.getDouble("lon"), o.optString("sym").takeUnless { it == "null" } ?: "")
        }
      }.orEmpty()
    val unsupported = root.optJSONArray("unsupported")?.let { a -> (0 until a.length()).map { a.getString(it) } }.orEmpty()
    // A "bounds" array with fewer than four numbers throws JSONException, and importUri reports
    // that as a failed import.
    val bounds = root.optJSONArray("bounds")?.let { a -> DoubleArray(4) { a.getDouble(it) } }
    // A blank or null name falls back to source, the display name of the file.
    return Result.success(Doc(source, root.optString("name").takeUnless { it.isBlank() || it == "null" } ?: source, lines, waypoints, unsupported, bounds))
  }

  private fun parseLines(array: JSONArray?, kind: String): List<Line> {
    val out = mutableListOf<Line>()
    if (array == null) return out
    for (i in 0 until array.length()) {
      val o = array.getJSONObject(i)
      val pts = o.getJSONArray("points")
      val coords = pts.length()
      // Lines with fewer than two points are skipped, but i still counts them. If the first track
      // is skipped, the next unnamed one becomes "Track 2".
      if (coords < 2) continue
      val flat = DoubleArray(coords * 2)
      for (k in 0 until coords) {
        val p = pts.getJSONArray(k)
        flat[k * 2] = p.getDouble(0)
        flat[k * 2 + 1] = p.getDouble(1)
      }
      val name = o.optString("name").takeUnless { it.isBlank() || it == "null" } ?: "${kind.replaceFirstChar { it.uppercase() }} ${i + 1}"
      // ascent is null when the key is missing or holds JSON null. The point count defaults to the
      // number of points decoded.
      out += Line(name, kind, flat, o.optInt("original_point_count", coords), o.optDouble("length_m", 0.0), if (o.has("ascent_m") && !o.isNull("ascent_m")) o.optDouble("ascent_m") else null)
    }
    return out
  }

  // ---- selection / clearing -------------------------------------------------

  fun select(index: Int) = update { it.copy(selected = index.coerceIn(0, ((it.doc?.lines?.size ?: 1) - 1).coerceAtLeast(0)), fitEpoch = it.fitEpoch + 1) }

  /**
   * This resets everything, including error, lastAction and fitEpoch.
   */
  fun remove() = update { UiState() }

  fun hidePanel() = update { it.copy(panelVisible = false) }

  /**
   * The panel opens only when there is a document or an error to show.
   */
  fun showPanel() = update { it.copy(panelVisible = it.doc != null || it.error != null) }

  fun noteAction(text: String) = update { it.copy(lastAction = text) }

  // ---- rendering into the map layer ----------------------------------------

  /** Lines to draw; the selected one is highlighted and wider. */
  internal fun drapeLines(state: UiState): List<DrapeLine> {
    val doc = state.doc ?: return emptyList()
    return doc.lines.mapIndexed { i, l ->
      val sel = i == state.selected
      // The colours are ARGB. The selected line is opaque and 6 wide, the others have alpha 0xAA
      // and are 4 wide.
      DrapeLine(l.latlon, if (sel) 0xFFE91E63.toInt() else 0xAA9C27B0.toInt(), if (sel) 6f else 4f)
    }
  }

  /** Waypoints to drop as markers, at most 500. */
  internal fun drapeMarks(state: UiState): List<DrapeMark> {
    val doc = state.doc ?: return emptyList()
    // Only the first 500 waypoints in document order become markers.
    return doc.waypoints.take(500).map { w -> DrapeMark(w.lat, w.lon, w.name, 0, 3) }
  }
}
