package uniffi.navi

/**
 * Adapts the standard Cleanable to UniffiCleaner.Cleanable.
 */
internal class JavaLangRefCleanable(
    val cleanable: java.lang.ref.Cleaner.Cleanable,
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
