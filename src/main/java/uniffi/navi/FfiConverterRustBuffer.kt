package uniffi.navi

/**
 * For the types that always cross in a RustBuffer (records, enums, optionals, sequences): lift
 * and lower go through the buffer.
 */
public interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)

    override fun lower(value: KotlinType) = lowerIntoRustBuffer(value)
}
