package no.welmevex.app

import android.content.Context
import java.io.File

/** The place index file that builds write into, with its directory created. */
fun placeIndexDbForWrite(context: Context): File = resolvePlaceIndexDb(context).also { it.parentFile?.mkdirs() }
