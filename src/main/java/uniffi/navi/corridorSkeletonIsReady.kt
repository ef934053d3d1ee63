/*
 * Passes the pack directory, stem and lowered travel profile to the native readiness check and
 * lifts its reply into a Boolean.
 */
package uniffi.navi

/**
 * Calls the native `corridor_skeleton_is_ready` (routing), lifting its Boolean result.
 */
fun `corridorSkeletonIsReady`(`packDir`: kotlin.String, `stem`: kotlin.String, `profile`: TravelProfile): kotlin.Boolean {
            // Both strings and the profile must be lowered in the order the native signature
            // expects.
            return FfiConverterBoolean.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_corridor_skeleton_is_ready(
        FfiConverterString.lower(`packDir`),FfiConverterString.lower(`stem`),FfiConverterTypeTravelProfile.lower(`profile`),_status)
}
    )
    }
