package uniffi.navi

/**
 * The name FfiConverterULong.lower has on the JVM; the FfiTrackStore calls use it.
 */
internal fun FfiConverterULong.`lower_VKZWuLQ`(value: kotlin.ULong): kotlin.Long = lower(value)
