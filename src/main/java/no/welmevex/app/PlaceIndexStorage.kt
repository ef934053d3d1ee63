package no.welmevex.app

import android.content.Context
import java.io.File

/** Where the on-device place index (`place_index.db`) lives: the app data dir. */
object PlaceIndexStorage {
    const val DB_NAME = "place_index.db"

    /** The index dir, or null when it can't be created. */
    fun indexDir(context: Context): File? = NaviAppData.resolve(context).takeIf { it.isDirectory || it.mkdirs() }

    fun resolveDb(context: Context): File? = indexDir(context)?.let { File(it, DB_NAME) }
}
