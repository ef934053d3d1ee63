/*
 * Discovers the pack catalog, turning any thrown failure into null.
 */
package no.welmevex.app

import uniffi.navi.FfiPackCatalogSnapshot
import uniffi.navi.discoverPackCatalog

suspend fun discoverPackCatalogOrNull(): FfiPackCatalogSnapshot? =
    runCatching { discoverPackCatalog(null) }.getOrNull()
