package uniffi.navi

/**
 * Declares no members, so it carries no state of its own.
 */
internal object UniffiWithHandle
