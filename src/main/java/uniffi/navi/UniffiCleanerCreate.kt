package uniffi.navi

/**
 * Uses java.lang.ref.Cleaner where the runtime has it, else JNA's cleaner (Android below API 33).
 */
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        java.lang.Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }
