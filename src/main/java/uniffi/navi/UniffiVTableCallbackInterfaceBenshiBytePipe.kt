/*
 * JNA structure holding a table of native-callable entries for a byte pipe: free, clone, write,
 * read and shutdown. Every slot defaults to null, so a table can be built empty and filled in
 * later. UniffiByValue is the by-value form, used where the table itself rather than a pointer to
 * it is passed. uniffiSetValue copies every slot from another table into this one.
 */
package uniffi.navi

import com.sun.jna.Structure

/**
 * JNA maps fields in this listed order, so it must stay in step with the native vtable's slot
 * order.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "writeBytes", "readBytes", "shutdown")
internal open class UniffiVTableCallbackInterfaceBenshiBytePipe(
    @JvmField var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField var writeBytes: UniffiCallbackInterfaceBenshiBytePipeMethod0? = null,
    @JvmField var readBytes: UniffiCallbackInterfaceBenshiBytePipeMethod1? = null,
    @JvmField var shutdown: UniffiCallbackInterfaceBenshiBytePipeMethod2? = null,
) : Structure() {
    /**
     * Forwards all five slots to the parent constructor, so the by-value form has the same layout
     * and contents.
     */
    class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        writeBytes: UniffiCallbackInterfaceBenshiBytePipeMethod0? = null,
        readBytes: UniffiCallbackInterfaceBenshiBytePipeMethod1? = null,
        shutdown: UniffiCallbackInterfaceBenshiBytePipeMethod2? = null,
    ): UniffiVTableCallbackInterfaceBenshiBytePipe(uniffiFree, uniffiClone, writeBytes, readBytes, shutdown,), Structure.ByValue

   /**
    * Assigns references only, so both tables then share the same callback objects.
    */
   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceBenshiBytePipe) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        writeBytes = other.writeBytes
        readBytes = other.readBytes
        shutdown = other.shutdown
    }

}
