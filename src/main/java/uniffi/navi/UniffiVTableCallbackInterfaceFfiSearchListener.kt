/*
 * JNA structure for a listener's native-callable table of three entries: free, clone and onBatch.
 * Slots start as null, UniffiByValue is the by-value form, and uniffiSetValue copies each slot
 * from another table.
 */
package uniffi.navi

import com.sun.jna.Structure

/**
 * This order fixes the memory layout JNA uses and must match the native table.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "onBatch")
internal open class UniffiVTableCallbackInterfaceFfiSearchListener(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var onBatch: UniffiCallbackInterfaceFfiSearchListenerMethod0? = null,
) : Structure() {
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        onBatch: UniffiCallbackInterfaceFfiSearchListenerMethod0? = null,
    ): UniffiVTableCallbackInterfaceFfiSearchListener(uniffiFree, uniffiClone, onBatch,), Structure.ByValue

   /**
    * Shares the other table's callback objects rather than duplicating them.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceFfiSearchListener) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        onBatch = other.onBatch
    }

}
