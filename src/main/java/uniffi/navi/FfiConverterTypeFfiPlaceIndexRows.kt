/*
 * Converts FfiPlaceIndexRows to and from bytes. It holds an error string followed by rows given as
 * a list of lists of optional strings, so any cell in a row may be null. Read, allocationSize and
 * write share this two-field order.
 */
package uniffi.navi

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeFfiPlaceIndexRows: FfiConverterRustBuffer<FfiPlaceIndexRows> {
    override fun read(buf: ByteBuffer): FfiPlaceIndexRows {
        return FfiPlaceIndexRows(
            FfiConverterString.read(buf),
            FfiConverterSequenceSequenceOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: FfiPlaceIndexRows) = (
            FfiConverterString.allocationSize(value.`error`) +
            FfiConverterSequenceSequenceOptionalString.allocationSize(value.`rows`)
    )

    override fun write(value: FfiPlaceIndexRows, buf: ByteBuffer) {
        FfiConverterString.write(value.`error`, buf)
        FfiConverterSequenceSequenceOptionalString.write(value.`rows`, buf)
    }
}
