package uniffi.navi

/**
 * An object that holds a native resource and releases it on destroy().
 */
interface Disposable {
    fun destroy()
}
