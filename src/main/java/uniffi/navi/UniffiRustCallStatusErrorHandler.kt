/*
 * Single-method contract for turning a call's error buffer into a typed error value E.
 */
package uniffi.navi

internal fun interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}
