/*
 * Serializes ClusterEndpointsFfi as four fields in a fixed order: a host string, a port, another
 * host string and another port. read, allocationSize and write must keep that same order, because
 * the buffer holds no field names or tags.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeClusterEndpointsFfi: FfiConverterRustBuffer<ClusterEndpointsFfi> {
    override fun read(buf: ByteBuffer): ClusterEndpointsFfi {
        return ClusterEndpointsFfi(
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * Adds up the encoded size of each field so a caller can size the buffer before it calls
     * write.
     */
    override fun allocationSize(value: ClusterEndpointsFfi) = (
            FfiConverterString.allocationSize(value.`jsonUdpHost`) +
            FfiConverterUInt.allocationSize(value.`jsonUdpPort`) +
            FfiConverterString.allocationSize(value.`kuksaHost`) +
            FfiConverterUInt.allocationSize(value.`kuksaPort`)
    )

    override fun write(value: ClusterEndpointsFfi, buf: ByteBuffer) {
        FfiConverterString.write(value.`jsonUdpHost`, buf)
        FfiConverterUInt.write(value.`jsonUdpPort`, buf)
        FfiConverterString.write(value.`kuksaHost`, buf)
        FfiConverterUInt.write(value.`kuksaPort`, buf)
    }
}
