package uniffi.navi

/**
 * Calls the native `discover_pack_catalog` (mwm maps / packs / migration / storage), lifting its FfiPackCatalogSnapshot result.
 */
fun `discoverPackCatalog`(`packServerBaseUrl`: kotlin.String?): FfiPackCatalogSnapshot {
            return FfiConverterTypeFfiPackCatalogSnapshot.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_discover_pack_catalog(
        FfiConverterOptionalString.lower(`packServerBaseUrl`),_status)
}
    )
    }
