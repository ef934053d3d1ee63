package uniffi.navi

/** An empty placeholder for use when we don't have a [Handle]. */
public object NoHandle
