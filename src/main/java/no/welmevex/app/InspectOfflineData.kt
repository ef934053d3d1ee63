/*
 * Inspects offline data in the given directory by delegating to OfflineDataIntegrity.
 */
package no.welmevex.app

import android.content.Context
import java.io.File

suspend fun inspectOfflineData(context: Context, dataDir: File): OfflineDataIntegrity.Report =
    OfflineDataIntegrity.inspect(context, dataDir)
