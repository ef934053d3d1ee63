package uniffi.navi

/**
 * The name FfiConverterULong.lift has on the JVM; the FfiTrackStore calls use it.
 */
internal fun FfiConverterULong.`lift_I7RO_PI`(value: kotlin.Long): kotlin.ULong = lift(value)
