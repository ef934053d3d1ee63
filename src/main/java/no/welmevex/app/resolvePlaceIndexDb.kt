package no.welmevex.app

import android.content.Context
import java.io.File

/** The place index file to search, whether or not it exists yet. */
fun resolvePlaceIndexDb(context: Context): File =
    PlaceIndexStorage.resolveDb(context) ?: File(NaviAppData.resolve(context), PlaceIndexStorage.DB_NAME)
