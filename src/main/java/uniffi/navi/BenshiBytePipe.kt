/*
 * Byte pipe contract: writeBytes and readBytes, with a millisecond timeout, may throw
 * BenshiPipeException; shutdown declares none.
 */
package uniffi.navi

public interface BenshiBytePipe {
    
    @Throws(BenshiPipeException::class)
    fun `writeBytes`(`bytes`: kotlin.ByteArray)
    
    @Throws(BenshiPipeException::class)
    fun `readBytes`(`timeoutMs`: kotlin.UInt): kotlin.ByteArray
    
    fun `shutdown`()
    
    companion object
}
