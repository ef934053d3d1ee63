package uniffi.navi

/**
 * Adapts JNA's Cleanable to UniffiCleaner.Cleanable.
 */
internal class UniffiJnaCleanable(
    private val cleanable: com.sun.jna.internal.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
