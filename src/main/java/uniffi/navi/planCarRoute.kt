/*
 * Hands a car route request, with every routing option, to the native planner and lifts the reply
 * into a CorridorRouteResult. Paths, coordinates and flags are lowered one at a time. The enum,
 * record, optional and list arguments each go through their own converter.
 */
package uniffi.navi

/**
 * Calls the native `plan_car_route` (routing), lifting its CorridorRouteResult result.
 */
fun `planCarRoute`(`pbfPath`: kotlin.String, `demDir`: kotlin.String, `cachePath`: kotlin.String, `startLat`: kotlin.Double, `startLon`: kotlin.Double, `endLat`: kotlin.Double, `endLon`: kotlin.Double, `eco`: kotlin.Boolean, `profile`: TravelProfile, `avoidMotorways`: kotlin.Boolean, `tollPolicy`: FfiTollPolicy, `avoidFerries`: kotlin.Boolean, `avoidTunnels`: kotlin.Boolean, `vehicleLimits`: FfiVehicleLimits?, `preferNasjonaleTurveger`: kotlin.Boolean, `mapDir`: kotlin.String, `packDir`: kotlin.String, `longTrip`: kotlin.Boolean, `allowedCountries`: List<kotlin.String>?, `viaPoints`: List<FfiLatLon>): CorridorRouteResult {
            // vehicleLimits and allowedCountries are nullable and use optional converters, so null
            // is sent as absent rather than as default limits or an empty list. viaPoints is never
            // null but may be empty. Twenty values plus _status must line up with the native
            // signature in this exact order.
            return FfiConverterTypeCorridorRouteResult.lift(
    uniffiRustCall() { _status ->
    UniffiLib.uniffi_navi_fn_func_plan_car_route(
        FfiConverterString.lower(`pbfPath`),FfiConverterString.lower(`demDir`),FfiConverterString.lower(`cachePath`),FfiConverterDouble.lower(`startLat`),FfiConverterDouble.lower(`startLon`),FfiConverterDouble.lower(`endLat`),FfiConverterDouble.lower(`endLon`),FfiConverterBoolean.lower(`eco`),FfiConverterTypeTravelProfile.lower(`profile`),FfiConverterBoolean.lower(`avoidMotorways`),FfiConverterTypeFfiTollPolicy.lower(`tollPolicy`),FfiConverterBoolean.lower(`avoidFerries`),FfiConverterBoolean.lower(`avoidTunnels`),FfiConverterOptionalTypeFfiVehicleLimits.lower(`vehicleLimits`),FfiConverterBoolean.lower(`preferNasjonaleTurveger`),FfiConverterString.lower(`mapDir`),FfiConverterString.lower(`packDir`),FfiConverterBoolean.lower(`longTrip`),FfiConverterOptionalSequenceString.lower(`allowedCountries`),FfiConverterSequenceTypeFfiLatLon.lower(`viaPoints`),_status)
}
    )
    }
