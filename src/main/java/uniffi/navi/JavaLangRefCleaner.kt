package uniffi.navi

// This cleaner simply wraps the standard Cleaner..
internal class JavaLangRefCleaner : UniffiCleaner {
    val cleaner = java.lang.ref.Cleaner.create()!!

    /**
     * Cleanup runs once value is unreachable; cleanUpTask must not capture value.
     */
    override fun register(
        value: Any,
        cleanUpTask: Runnable,
    ): UniffiCleaner.Cleanable = JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
