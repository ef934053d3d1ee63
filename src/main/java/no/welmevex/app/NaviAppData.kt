package no.welmevex.app

import android.content.Context
import java.io.File

/**
 * The app's own data root on internal storage. Settings, packs, caches and the place index the
 * native side keeps all live under it; removable volumes are chosen elsewhere (MwmDataDir,
 * RemovableAppFiles) and fall back to this directory.
 */
object NaviAppData {
    fun resolve(context: Context): File = context.filesDir
}
