/*
 * Registers a cleanup Runnable against an object and hands back a Cleanable.
 */
package uniffi.navi

interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): Cleanable

    companion object
}
