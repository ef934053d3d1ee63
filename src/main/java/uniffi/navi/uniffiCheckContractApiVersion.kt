package uniffi.navi

/**
 * Refuses a library built for another uniffi contract than these bindings (30), whose calls
 * would pass arguments in a layout it does not expect.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    val bindingsContractVersion = 30
    val scaffoldingContractVersion = lib.ffi_navi_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}
