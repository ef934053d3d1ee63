/*
 * Serialises an IMU tick result through a ByteBuffer as a call kind, a message string, an optional
 * stateJson string and an unsigned long elapsed time, in that order.
 */
package uniffi.navi

import java.nio.ByteBuffer

object FfiConverterTypeImuTickResult: FfiConverterRustBuffer<ImuTickResult> {
  override fun read(buf: ByteBuffer): ImuTickResult {
    return ImuTickResult(
      FfiConverterTypeImuCallKind.read(buf),
      FfiConverterString.read(buf),
      FfiConverterOptionalString.read(buf),
      FfiConverterULong.read(buf),
    )
  }

  override fun allocationSize(value: ImuTickResult) = (
      FfiConverterTypeImuCallKind.allocationSize(value.`kind`) +
      FfiConverterString.allocationSize(value.`message`) +
      FfiConverterOptionalString.allocationSize(value.`stateJson`) +
      FfiConverterULong.allocationSize(value.`elapsedMs`)
  )

  override fun write(value: ImuTickResult, buf: ByteBuffer) {
    // The kind is written first through the ImuCallKind converter and takes the 4 bytes that its
    // allocationSize reports.
    FfiConverterTypeImuCallKind.write(value.`kind`, buf)
    FfiConverterString.write(value.`message`, buf)
    FfiConverterOptionalString.write(value.`stateJson`, buf)
    FfiConverterULong.write(value.`elapsedMs`, buf)
  }
}
