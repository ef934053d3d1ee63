package no.welmevex.app

/** Runs the CAT plugin repeater update for [payload] and returns its message. */
internal fun repeaterMessage(payload: String): String =
    uniffi.navi.catPluginUpdateRepeatersFromServer(payload)
