package uniffi.navi

/**
 * The library JNA loads for a component: the System property
 * `uniffi.component.<name>.libraryOverride` if set (a name or an absolute path), else "navi".
 */
internal fun findLibraryName(componentName: String): String {
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    return "navi"
}
