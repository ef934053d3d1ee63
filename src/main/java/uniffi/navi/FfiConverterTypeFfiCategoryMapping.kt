/*
 * Converts an FfiCategoryMapping to and from a ByteBuffer by passing each of its four fields, in
 * one fixed order, to that field's own converter. The bytes carry no field names or tags, so read,
 * write and allocationSize must all visit the fields in the same order.
 */
package uniffi.navi

import java.nio.ByteBuffer

public object FfiConverterTypeFfiCategoryMapping: FfiConverterRustBuffer<FfiCategoryMapping> {
    override fun read(buf: ByteBuffer): FfiCategoryMapping {
        return FfiCategoryMapping(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterTypeFfiCategoryCoverage.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The size is the sum of the four field sizes, so it must cover exactly the fields that write
     * emits.
     */
    override fun allocationSize(value: FfiCategoryMapping) = (
            FfiConverterString.allocationSize(value.`naviCategory`) +
            FfiConverterOptionalString.allocationSize(value.`comapsKey`) +
            FfiConverterTypeFfiCategoryCoverage.allocationSize(value.`coverage`) +
            FfiConverterString.allocationSize(value.`note`)
    )

    override fun write(value: FfiCategoryMapping, buf: ByteBuffer) {
        FfiConverterString.write(value.`naviCategory`, buf)
        FfiConverterOptionalString.write(value.`comapsKey`, buf)
        FfiConverterTypeFfiCategoryCoverage.write(value.`coverage`, buf)
        FfiConverterString.write(value.`note`, buf)
    }
}
