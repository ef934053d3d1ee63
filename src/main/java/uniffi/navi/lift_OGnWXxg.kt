package uniffi.navi

/**
 * The name FfiConverterUInt.lift has on the JVM; the FfiTrackStore calls use it.
 */
internal fun FfiConverterUInt.`lift_OGnWXxg`(value: kotlin.Int): kotlin.UInt = lift(value)
