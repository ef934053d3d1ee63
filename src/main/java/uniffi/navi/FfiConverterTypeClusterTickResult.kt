/*
 * Serializes ClusterTickResult one field at a time: the call kind as an enum int, a message
 * string, two nullable strings, and then an unsigned long elapsed time. read, allocationSize and
 * write go through the fields in the same order, so the bytes line up.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeClusterTickResult: FfiConverterRustBuffer<ClusterTickResult> {
    override fun read(buf: ByteBuffer): ClusterTickResult {
        return ClusterTickResult(
            FfiConverterTypeClusterCallKind.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: ClusterTickResult) = (
            FfiConverterTypeClusterCallKind.allocationSize(value.`kind`) +
            FfiConverterString.allocationSize(value.`message`) +
            FfiConverterOptionalString.allocationSize(value.`lastPublishJson`) +
            FfiConverterOptionalString.allocationSize(value.`sinkError`) +
            FfiConverterULong.allocationSize(value.`elapsedMs`)
    )

    override fun write(value: ClusterTickResult, buf: ByteBuffer) {
        FfiConverterTypeClusterCallKind.write(value.`kind`, buf)
        FfiConverterString.write(value.`message`, buf)
        FfiConverterOptionalString.write(value.`lastPublishJson`, buf)
        FfiConverterOptionalString.write(value.`sinkError`, buf)
        FfiConverterULong.write(value.`elapsedMs`, buf)
    }
}
