/*
 * Declares the native surface of the navi Rust library as JNA direct-mapped external functions on
 * one Kotlin object, alongside one shared cleaner. The first access to the object runs its init
 * block, which has the integrity checker examine the library, binds every external by name, and
 * then hands Rust the vtables of three callback interfaces, in that order. Free functions take
 * their own arguments followed by a call-status out parameter. Object methods, clone, free and the
 * constructor exchange handles as Long values. Four helpers manage RustBuffer memory, and each
 * future return type gets a poll, cancel, free and complete quartet. Every external is a member of
 * this object, so no call from outside the init block reaches Rust before that block has finished.
 */
package uniffi.navi

import com.sun.jna.Native

/**
 * Holds no Kotlin state besides CLEANER. The JVM initializes it once per class loader, on the
 * first access to any member. That access runs the init block on the calling thread, and any other
 * thread touching the object in the meantime blocks until it finishes, so no other thread sees the
 * bindings half registered.
 */
internal object UniffiLib {
    // The Cleaner for the whole library
    internal val CLEANER: UniffiCleaner by lazy {
        // Built on the first read of CLEANER, not while the init block runs, so loading the object
        // does not create a cleaner. Kotlin's default lazy is synchronized, so threads racing on
        // that first read share one instance instead of each creating their own.
        UniffiCleaner.create()
    }

    // Binds the native methods below to the "navi" library and hands the
    // callback vtables to Rust.
    init {
        // JNA direct mapping binds every external fun in this object, by name, to an export of the
        // "navi" library. Nothing checks a Kotlin signature against its Rust export. A wrong
        // parameter type, count or order does not fail here. It corrupts arguments at call time,
        // so each declaration must change together with its export. An export missing from the
        // library makes this registration fail, and every first access to the object fails with
        // it.
        // The contract version and every checksum are checked before anything is bound here.
        IntegrityCheckingUniffiLib.ensureInitialized()
        // When registration throws, the first access to the object fails with
        // ExceptionInInitializerError. The JVM then marks the class as failed, so later accesses
        // throw NoClassDefFoundError and never try to load the library again, even if the cause
        // was passing. Native.register binds the class it is given, so the argument must stay
        // UniffiLib::class.java for these externals to get native code.
        Native.register(UniffiLib::class.java, findLibraryName(componentName = "navi"))
        
        // Each register call receives this object, whose only members that accept a vtable are the
        // three init_callback_vtable externals below. Those have no native code until
        // Native.register has run, so all three calls must stay after it. Passing this from inside
        // init works because the calls run on the initializing thread, where the object is already
        // reachable.
        uniffiCallbackInterfaceBenshiBytePipe.register(lib = this)
        // The three registrations do not depend on one another in the code shown, but all of them
        // finish before init returns. Other threads therefore reach an export that takes a
        // callback handle, such as comaps_search_start with its Long listener, only after all
        // three vtables have been handed over.
        uniffiCallbackInterfaceFfiSearchListener.register(lib = this)
        // Its handle crosses as a Long, the same type as the platform argument of
        // imu_plugin_configure and the ptr argument of every sensorplatform method export declared
        // below.
        uniffiCallbackInterfaceSensorPlatform.register(lib = this)
        
    }

    // Calling this forces the init block above to run.
    internal fun ensureInitialized() {}

    /**
     * Each free function below ends with uniffi_out_err, which Rust fills with the outcome of the
     * call. The caller must check it after every call, because when it reports an error the return
     * value carries no result. Text, paths, records and optional values cross as
     * RustBuffer.ByValue, booleans cross as a Byte, and numbers keep their JNA types. The returned
     * buffer belongs to the caller.
     */
    external fun uniffi_navi_fn_func_apply_osm_update(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Getters with nothing to pass still take the status, since Rust reports a failure through it
     * even when there are no inputs. The Double comes back directly rather than inside a buffer,
     * so nothing has to be lifted or freed.
     */
    external fun uniffi_navi_fn_func_approach_appear_m(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_approach_hide_m(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    /**
     * active is a Byte because UniFFI carries a boolean as one byte, 1 for true and 0 for false,
     * so a Kotlin Boolean cannot be passed in its place. distanceM is a plain Double, while the
     * phase comes back as a RustBuffer that the caller must lift.
     */
    external fun uniffi_navi_fn_func_approach_phase_for_distance(`active`: Byte,`distanceM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_approach_urgency_m(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    /**
     * All four arguments are RustBuffers with one JNA type. Swapping geofabrikRegion and
     * pbfFilename therefore still binds and runs, and the mix-up shows only in what Rust returns.
     * localSequence is a RustBuffer rather than a number, so it must be lowered like the text
     * arguments around it, not passed as a Long.
     */
    external fun uniffi_navi_fn_func_bind_geofabrik_region(`dataDir`: RustBuffer.ByValue,`geofabrikRegion`: RustBuffer.ByValue,`pbfFilename`: RustBuffer.ByValue,`localSequence`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Shares its whole signature, lat, lon, countryIso and subdivisionIso, with
     * uniffi_navi_fn_func_camping_plugin_undo_camp_here_tonight. Calling the wrong one of the two
     * compiles and runs, because only the export name tells them apart.
     */
    external fun uniffi_navi_fn_func_camping_plugin_camp_here_tonight(`lat`: Double,`lon`: Double,`countryIso`: RustBuffer.ByValue,`subdivisionIso`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_camping_plugin_capability_sources_json(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * A Unit return gives JNA nothing to read back, so the status is the only outcome, and a
     * failed clear shows up there and nowhere else.
     */
    external fun uniffi_navi_fn_func_camping_plugin_clear_clock_override(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * The camping and cat configure exports both take filesDir, dataDir and timezone as three
     * RustBuffers in that order and return Unit. cluster_plugin_configure takes only filesDir and
     * returns a RustBuffer, and imu_plugin_configure adds a Long platform handle, so no single
     * configure call fits all four plugins.
     */
    external fun uniffi_navi_fn_func_camping_plugin_configure(`filesDir`: RustBuffer.ByValue,`dataDir`: RustBuffer.ByValue,`timezone`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_camping_plugin_evaluation_backend(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * wasmBytes crosses as a RustBuffer like the two text arguments, so the byte array must be
     * lowered into a buffer first. The cluster and imu install_guest exports take the same
     * manifestJson and wasmBytes pair but no name.
     */
    external fun uniffi_navi_fn_func_camping_plugin_install_guest(`name`: RustBuffer.ByValue,`manifestJson`: RustBuffer.ByValue,`wasmBytes`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The Byte return follows the boolean convention, 1 or 0, so the caller turns it into a
     * Boolean rather than reading it as a number.
     */
    external fun uniffi_navi_fn_func_camping_plugin_is_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_camping_plugin_peek_clock(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_camping_plugin_run_isolation_guest(`name`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * timezone is passed again here, although camping_plugin_configure and
     * camping_plugin_set_timezone also take one, so each suggest call carries its own value next
     * to jobJson.
     */
    external fun uniffi_navi_fn_func_camping_plugin_run_suggest(`jobJson`: RustBuffer.ByValue,`timezone`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes only the status, so the reason it reports is state Rust holds between calls, not
     * something computed from Kotlin input.
     */
    external fun uniffi_navi_fn_func_camping_plugin_session_disabled_reason(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * year, month and day are three signed 32-bit Ints with no range check on this side. A month
     * of 13 or a day of 0 reaches Rust unchanged, so only Rust can reject it.
     */
    external fun uniffi_navi_fn_func_camping_plugin_set_clock_ymd(`year`: Int,`month`: Int,`day`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * Unlike camping_plugin_set_timezone, which returns Unit, this setter returns a RustBuffer, so
     * even a caller that only needs the status has a result buffer to consume.
     */
    external fun uniffi_navi_fn_func_camping_plugin_set_enabled(`enabled`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * destLat and destLon are RustBuffers, unlike the Double lat and lon of the other camping
     * calls, so they are encoded rather than passed as raw numbers. professionalDriver, in fifth
     * place, is the only Byte flag. waypointsJson and profile are further RustBuffers whose order
     * the types cannot check.
     */
    external fun uniffi_navi_fn_func_camping_plugin_set_nav_context(`waypointsJson`: RustBuffer.ByValue,`destLat`: RustBuffer.ByValue,`destLon`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,`professionalDriver`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_camping_plugin_set_pack_dirs(`packDirsJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_camping_plugin_set_residency_country(`iso`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_camping_plugin_set_timezone(`timezone`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * maxSuggestions is a signed Int passed as it is, so a value of 0 or -1 is not rejected on
     * this side.
     */
    external fun uniffi_navi_fn_func_camping_plugin_suggest_along_route(`maxSuggestions`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_camping_plugin_undo_camp_here_tonight(`lat`: Double,`lon`: Double,`countryIso`: RustBuffer.ByValue,`subdivisionIso`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cancel_in_flight_plan(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * vendorId is a Byte while productId is an Int. A vendor number above 127 has to be narrowed
     * with toByte, so 200 is sent as -56, the same eight bits, which Rust reads back as 200 if it
     * declares the parameter unsigned.
     */
    external fun uniffi_navi_fn_func_cat_plugin_benshi_gate_product(`vendorId`: Byte,`productId`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_benshi_vr_n76_product_ids(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_configure(`filesDir`: RustBuffer.ByValue,`dataDir`: RustBuffer.ByValue,`timezone`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * pipe is a Long handle, the type the BenshiBytePipe clone and free exports exchange, so a
     * Kotlin object is not passed directly but through a handle whose lifetime follows those
     * exports. scratchChannel, a Byte, comes first. The lab variant takes only that Byte.
     */
    external fun uniffi_navi_fn_func_cat_plugin_connect_benshi(`scratchChannel`: Byte,`pipe`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_connect_benshi_lab(`scratchChannel`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * model is a 32-bit Int and allowBeta a Byte flag. connect_tcp carries the same allowBeta flag
     * after its host and port.
     */
    external fun uniffi_navi_fn_func_cat_plugin_connect_ffi(`model`: Int,`allowBeta`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * port is a Short here, unlike the Int ports of cluster_plugin_set_endpoints and
     * datex_refresh_json, so the caller narrows it before the call. Port 50000 becomes the Short
     * -15536, since 50000 − 65536 = −15536. The sixteen bits are unchanged, and an unsigned Rust
     * port reads them back as 50000.
     */
    external fun uniffi_navi_fn_func_cat_plugin_connect_tcp(`host`: RustBuffer.ByValue,`port`: Short,`allowBeta`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_disconnect(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_install_guest(`name`: RustBuffer.ByValue,`manifestJson`: RustBuffer.ByValue,`wasmBytes`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_is_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_cat_plugin_network_follow_json(`requestJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * radiusKm is in kilometres, while nearby_places, weather_read_json and
     * comaps_session_snap_suggestion take radiusM in metres. Both are bare Doubles, so passing
     * 5000 here where metres were meant asks for 5000 km, a thousand times the intended radius.
     */
    external fun uniffi_navi_fn_func_cat_plugin_repeater_list_ui_json(`lat`: Double,`lon`: Double,`radiusKm`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes the same lat, lon and radiusKm as repeater_list_ui_json, followed by a networkId
     * RustBuffer, so code moving between the two must append that argument last.
     */
    external fun uniffi_navi_fn_func_cat_plugin_repeater_query_json(`lat`: Double,`lon`: Double,`radiusKm`: Double,`networkId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_set_enabled(`enabled`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_set_position(`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * scale is a bare Double with no range check here, so 0 or a negative value reaches Rust
     * unchanged.
     */
    external fun uniffi_navi_fn_func_cat_plugin_set_time_scale(`scale`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_status_json(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_tick_guest(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_update_repeaters_from_server(`baseUrl`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cat_plugin_vfo_set_json(`requestJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_check_osm_updates(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_clear_localized_route_streets_cache(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_clear_place_index_region_rows(`indexDbPath`: RustBuffer.ByValue,`regionId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes 31 arguments: five Byte flags (routeActive, overspeed, ecoEnabled, restActive and
     * camerasOptedIn) and 26 RustBuffers. The buffers include lat, lon and the other numeric
     * readings, which are encoded rather than sent as Doubles. With so many adjacent RustBuffers,
     * swapping attitudeRollDeg and attitudePitchDeg, or two of the three warning JSON buffers,
     * still binds and runs, so only the order of this declaration keeps each value in its slot.
     */
    external fun uniffi_navi_fn_func_cluster_assemble_guidance_json(`routeActive`: Byte,`lat`: RustBuffer.ByValue,`lon`: RustBuffer.ByValue,`headingDeg`: RustBuffer.ByValue,`speedKmh`: RustBuffer.ByValue,`hAccM`: RustBuffer.ByValue,`speedLimitKmh`: RustBuffer.ByValue,`overspeed`: Byte,`maneuverType`: RustBuffer.ByValue,`maneuverIconKey`: RustBuffer.ByValue,`maneuverDistanceM`: RustBuffer.ByValue,`maneuverStreetName`: RustBuffer.ByValue,`ecoEnabled`: Byte,`ecoProfile`: RustBuffer.ByValue,`tripEta`: RustBuffer.ByValue,`tripRemainingDurationS`: RustBuffer.ByValue,`tripRemainingDistanceM`: RustBuffer.ByValue,`restActive`: Byte,`restMinutesToBreak`: RustBuffer.ByValue,`restDistanceToBreakM`: RustBuffer.ByValue,`attitudeYawDeg`: RustBuffer.ByValue,`attitudeRollDeg`: RustBuffer.ByValue,`attitudePitchDeg`: RustBuffer.ByValue,`attitudeHeadingDeg`: RustBuffer.ByValue,`imuCalibrated`: RustBuffer.ByValue,`routePolyline`: RustBuffer.ByValue,`roadSignWarningJson`: RustBuffer.ByValue,`childrenWarningJson`: RustBuffer.ByValue,`cameraWarningJson`: RustBuffer.ByValue,`camerasOptedIn`: Byte,`ts`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_configure(`filesDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_drain_usb_ndjson(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_get_endpoints(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_get_sink_kind(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_install_guest(`manifestJson`: RustBuffer.ByValue,`wasmBytes`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_is_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_cluster_plugin_last_publish_json(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_set_enabled(`enabled`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * jsonUdpPort and kuksaPort are Ints, so 50000 passes directly, unlike the Short port of
     * cat_plugin_connect_tcp. Hosts and ports alternate as host, port, host, port, so swapping the
     * two hosts or the two ports still binds and runs.
     */
    external fun uniffi_navi_fn_func_cluster_plugin_set_endpoints(`jsonUdpHost`: RustBuffer.ByValue,`jsonUdpPort`: Int,`kuksaHost`: RustBuffer.ByValue,`kuksaPort`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_set_guidance_json(`guidanceJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_set_sink_kind(`kind`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_cluster_plugin_tick(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_category_keys(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_category_query(`key`: RustBuffer.ByValue,`locale`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_leaf_for_point(`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_leaves_missing_vehicle_limits(`leafIds`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_native_available(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_comaps_poi_category_mappings(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_quick_category_key(`name`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_reverse_geocode(`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes all three paths on every call. The session exports take them once through
     * comaps_session_open and then route with comaps_session_route, which repeats only profile,
     * the four coordinates and wetlandHook, in the same order as here. The coordinates run
     * fromLat, fromLon, toLat, toLon, all Doubles, so a latitude and longitude swap goes unnoticed
     * at this boundary.
     */
    external fun uniffi_navi_fn_func_comaps_route_once(`storagePath`: RustBuffer.ByValue,`writablePath`: RustBuffer.ByValue,`sidecarDir`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,`fromLat`: Double,`fromLon`: Double,`toLat`: Double,`toLon`: Double,`wetlandHook`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * requestId is a Long, the type that comaps_search_start returns. The call returns Unit, so
     * the status alone tells whether it failed.
     */
    external fun uniffi_navi_fn_func_comaps_search_cancel(`requestId`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_search_clear_viewport(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_search_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * comapsHits and naviHits are adjacent RustBuffers, so only this declaration keeps them in
     * order. categoryMode is a Byte flag and limit a signed Int.
     */
    external fun uniffi_navi_fn_func_comaps_search_merge(`query`: RustBuffer.ByValue,`categoryMode`: Byte,`comapsHits`: RustBuffer.ByValue,`naviHits`: RustBuffer.ByValue,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_search_set_locale(`locale`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * lat and lon are always sent, even when hasPosition is 0, so a caller without a position
     * still has to fill both Doubles with some value.
     */
    external fun uniffi_navi_fn_func_comaps_search_set_position(`lat`: Double,`lon`: Double,`hasPosition`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * The corners go minLat, minLon, maxLat, maxLon, the same order that named_buildings_in_bbox
     * and weather_map_symbols_json use. Passing the max pair first still binds, so only convention
     * holds the order across the three.
     */
    external fun uniffi_navi_fn_func_comaps_search_set_viewport(`minLat`: Double,`minLon`: Double,`maxLat`: Double,`maxLon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * Returns a Long, the type comaps_search_cancel takes as requestId. listener is also a Long
     * handle, the type the FfiSearchListener clone and free exports exchange. The
     * FfiSearchListener vtable is handed to Rust during init, before any caller outside the object
     * can reach this export.
     */
    external fun uniffi_navi_fn_func_comaps_search_start(`query`: RustBuffer.ByValue,`isCategory`: Byte,`maxResults`: Int,`listener`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_func_comaps_session_cancel(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_session_close(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_session_is_open(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * comaps_session_is_open, cancel and close take only the status, so the session they act on is
     * state held in Rust after this call. The paths given here are not repeated by
     * comaps_session_route. loadWetlandSidecars is the only flag.
     */
    external fun uniffi_navi_fn_func_comaps_session_open(`storagePath`: RustBuffer.ByValue,`writablePath`: RustBuffer.ByValue,`sidecarDir`: RustBuffer.ByValue,`loadWetlandSidecars`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_session_route(`profile`: RustBuffer.ByValue,`fromLat`: Double,`fromLon`: Double,`toLat`: Double,`toLon`: Double,`wetlandHook`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes four Byte flags in a row: toll, motorway, ferry and dirty. Passing avoidToll and
     * avoidFerry swapped binds and runs, so every call site must keep this order.
     */
    external fun uniffi_navi_fn_func_comaps_session_set_avoid_options(`avoidToll`: Byte,`avoidMotorway`: Byte,`avoidFerry`: Byte,`avoidDirty`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_session_set_bike_wetland(`enabled`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_session_set_optimize(`mode`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_session_set_turns_locale(`locale`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_session_set_vehicle(`limits`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_comaps_session_snap_suggestion(`profile`: RustBuffer.ByValue,`code`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`radiusM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_comaps_set_platform_locked(`locked`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * Clear and snapshot form a pair, as the download and plan progress exports do. Neither takes
     * input, so the progress they share lives on the Rust side between calls.
     */
    external fun uniffi_navi_fn_func_convert_progress_clear(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_convert_progress_snapshot(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * corridor_skeleton_is_ready and ensure_corridor_skeleton take the same packDir, stem and
     * profile RustBuffers, as do ferry_sidecar_is_ready and ensure_ferry_sidecar. The ready check
     * returns a Byte flag, while the ensure call returns a RustBuffer.
     */
    external fun uniffi_navi_fn_func_corridor_skeleton_is_ready(`packDir`: RustBuffer.ByValue,`stem`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_corridor_skeleton_progress_snapshot(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_country_iso_at(`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_country_polys_ready(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * Takes no input, so the speed it returns comes from state Rust keeps between calls.
     * update_gps_fix is the export here that passes a speedKmh in, and both carry that speed as a
     * RustBuffer rather than a Double.
     */
    external fun uniffi_navi_fn_func_current_speed_kmh(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The paths run pbfPath, cacheDir, elevDir here, as in road_label_near, road_near_info and
     * live_speed_limit_cone_json. plan_car_route, plan_car_route_at and run_car_corridor_pipeline
     * order them pbfPath, elevDir, cacheDir instead. All are RustBuffers, so a call copied across
     * the two groups passes the cache directory as the elevation directory without any error at
     * this boundary.
     */
    external fun uniffi_navi_fn_func_current_speed_limit_kmh(`pbfPath`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,`maxM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_datex_plugin_default_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * Takes eight arguments: enabled first, then host, an Int port and routeLatLonJson, then three
     * Byte flags in a row (wifiOnly, onWifi and useDiscoveryChain), and cacheDir last. Swapping
     * wifiOnly and onWifi binds and runs.
     */
    external fun uniffi_navi_fn_func_datex_refresh_json(`enabled`: Byte,`host`: RustBuffer.ByValue,`port`: Int,`routeLatLonJson`: RustBuffer.ByValue,`wifiOnly`: Byte,`onWifi`: Byte,`useDiscoveryChain`: Byte,`cacheDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_datex_server_poll_secs(uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_func_datex_settings_default_host(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_datex_settings_default_port(uniffi_out_err: UniffiRustCallStatus, 
        ): Int
    external fun uniffi_navi_fn_func_datex_wifi_only_default(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * dataDir comes last here, after regionId and packServerBaseUrl, while most exports in this
     * object take it first. All three are RustBuffers, so a moved dataDir is not caught.
     */
    external fun uniffi_navi_fn_func_decide_region_acquisition(`regionId`: RustBuffer.ByValue,`packServerBaseUrl`: RustBuffer.ByValue,`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_default_pack_server_base_url(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Returns a Byte flag, read with the boolean convention, separately from the status that
     * reports an error.
     */
    external fun uniffi_navi_fn_func_delete_saved_place(`dataDir`: RustBuffer.ByValue,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_delete_saved_route(`dataDir`: RustBuffer.ByValue,`id`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_detected_parallelism(uniffi_out_err: UniffiRustCallStatus, 
        ): Int
    external fun uniffi_navi_fn_func_discover_pack_catalog(`packServerBaseUrl`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The minimum and maximum display range are separate Double getters, so a caller clamping to
     * the range must fetch both, and nothing here checks that the minimum is not above the
     * maximum.
     */
    external fun uniffi_navi_fn_func_display_range_max_km(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_display_range_min_km(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_download_progress_clear(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_download_progress_snapshot(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_eco_mode_default(`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_eco_mode_toggleable(`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_elevation_at(`elevDir`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ensure_corridor_skeleton(`packDir`: RustBuffer.ByValue,`stem`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ensure_ferry_sidecar(`packDir`: RustBuffer.ByValue,`stem`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * progressOnConvertChannel is the only flag, a Byte after four RustBuffers.
     * convert_progress_snapshot and convert_progress_clear are the exports whose names match that
     * channel.
     */
    external fun uniffi_navi_fn_func_ensure_indexed_maps(`pbfPath`: RustBuffer.ByValue,`dataDir`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`regionId`: RustBuffer.ByValue,`progressOnConvertChannel`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ensure_live_hazards_loaded(`pbfPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The three place-index builders differ in inputs. This one takes dataDir, regionId and a
     * forceRebuild Byte. ensure_place_index takes pbfPath, indexDbPath and regionId, and
     * ensure_place_index_for_pack_region takes packDir, indexDbPath and regionId. Those last two
     * share a three-RustBuffer shape, so one called with the other's arguments still binds.
     */
    external fun uniffi_navi_fn_func_ensure_pack_region_place_index(`dataDir`: RustBuffer.ByValue,`regionId`: RustBuffer.ByValue,`forceRebuild`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ensure_place_index(`pbfPath`: RustBuffer.ByValue,`indexDbPath`: RustBuffer.ByValue,`regionId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ensure_place_index_for_pack_region(`packDir`: RustBuffer.ByValue,`indexDbPath`: RustBuffer.ByValue,`regionId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ensure_poi_lookahead_covering(`dataDir`: RustBuffer.ByValue,`packDirsJson`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ensure_poi_lookahead_loaded(`dataDir`: RustBuffer.ByValue,`pbfPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_export_saved_route_gpx(`dataDir`: RustBuffer.ByValue,`routeId`: RustBuffer.ByValue,`routePolyline`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ferry_sidecar_is_ready(`packDir`: RustBuffer.ByValue,`stem`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_ferry_sidecar_progress_snapshot(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_ffi_linkage_smoke_test(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_foreground_plan_active(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_foreground_plan_enter(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_foreground_plan_leave(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_format_approach_distance(`distanceM`: Double,`preferMetric`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * This report takes one flag and the share. format_route_avoidance_report takes
     * avoidMotorways, a tollPolicy RustBuffer, then avoidFerries and avoidTunnels as Bytes, with
     * the same priorityPathSharePct Double last. tollPolicy is text, not a flag, so it cannot be
     * passed as a Byte.
     */
    external fun uniffi_navi_fn_func_format_avoid_motorways_report(`avoidMotorways`: Byte,`priorityPathSharePct`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_format_current_road_label(`name`: RustBuffer.ByValue,`roadRef`: RustBuffer.ByValue,`highway`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_format_route_avoidance_report(`avoidMotorways`: Byte,`tollPolicy`: RustBuffer.ByValue,`avoidFerries`: Byte,`avoidTunnels`: Byte,`priorityPathSharePct`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_geofabrik_latest_pbf_url(`geofabrikRegion`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_geofabrik_path_for_pbf_name(`pbfName`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_geofabrik_updates_base_url(`geofabrikRegion`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * maxPointsPerLine is a signed Int passed without a check on this side.
     */
    external fun uniffi_navi_fn_func_gpx_parse_json(`text`: RustBuffer.ByValue,`maxPointsPerLine`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes lat1, lon1, lat2, lon2 as four Doubles. Nothing checks the order, so passing longitude
     * first binds and returns a distance for mirrored points: a point at lat 10, lon 50 is read as
     * lat 50, lon 10. The Double result needs no lifting.
     */
    external fun uniffi_navi_fn_func_haversine_km(`lat1`: Double,`lon1`: Double,`lat2`: Double,`lon2`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_highway_class_display_label(`highway`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * kindCode is an Int, the same type the sensorplatform method exports take as kindCode.
     */
    external fun uniffi_navi_fn_func_imu_plugin_android_sensor_types(`kindCode`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_calibration_instruction(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_configure(`filesDir`: RustBuffer.ByValue,`platform`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_install_guest(`manifestJson`: RustBuffer.ByValue,`wasmBytes`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_is_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_imu_plugin_registered_sensor_codes(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_release_sensors(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_imu_plugin_request_calibrate(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_request_reset(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_sensor_codes(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_session_disabled_reason(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_set_enabled(`enabled`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_imu_plugin_tick(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_indexed_maps_status(`pbfPath`: RustBuffer.ByValue,`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_init_native_logging(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_last_gps_fix(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_list_saved_places(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_list_saved_routes(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The three cone warning exports take lat and lon as Doubles but headingDeg as an encoded
     * RustBuffer, and the speed camera one adds an optedIn Byte last. The nearest warning exports
     * instead take a JSON list first and no heading.
     */
    external fun uniffi_navi_fn_func_live_hazard_cone_children_warning_json(`lat`: Double,`lon`: Double,`headingDeg`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_live_hazard_cone_m(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_live_hazard_cone_road_sign_warning_json(`lat`: Double,`lon`: Double,`headingDeg`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_live_hazard_cone_speed_camera_warning_json(`lat`: Double,`lon`: Double,`headingDeg`: RustBuffer.ByValue,`optedIn`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_live_hazards_children_json(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * pbfKey comes first, then four JSON buffers in the order signs, cameras, children, bumps. All
     * five are RustBuffers, so any two swapped still bind and run.
     */
    external fun uniffi_navi_fn_func_live_hazards_ingest_from_json(`pbfKey`: RustBuffer.ByValue,`signsJson`: RustBuffer.ByValue,`camerasJson`: RustBuffer.ByValue,`childrenJson`: RustBuffer.ByValue,`bumpsJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_live_hazards_road_signs_json(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_live_hazards_speed_cameras_json(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes eight arguments: three path buffers in pbfPath, cacheDir, elevDir order, lat and lon
     * as Doubles, then headingDeg, profile and currentLimitKmh as RustBuffers. The current limit
     * is therefore encoded like the heading rather than passed as a number.
     */
    external fun uniffi_navi_fn_func_live_speed_limit_cone_json(`pbfPath`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`headingDeg`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,`currentLimitKmh`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The settings loaders take dataDir, with load_profile_poi_radii also taking profile, and
     * return a Byte for a flag or a RustBuffer for a record. Each of the fifteen has a save
     * counterpart that takes dataDir, plus profile for the radii, then the value, and returns a
     * Byte.
     */
    external fun uniffi_navi_fn_func_load_avoid_ferries(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_load_bike_capability(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_car_rest_settings(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_ebike_config(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_ev_car_config(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_fuel_config(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_network_hut_member(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_load_prefer_official_networks(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_load_prefer_pilgrim_routes(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_load_profile_poi_radii(`dataDir`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_road_signs_json(`pbfPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_school_pois_json(`pbfPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_speed_bumps_json(`pbfPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_speed_cameras_json(`pbfPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_surface_routing_mode(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_truck_rest_settings(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_load_use_networked_cabins(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_load_use_unlocked_cabins(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_load_vehicle_limits(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * All four arguments are RustBuffers, so maneuversJson and simSamplesJson can trade places
     * without any error at this boundary.
     */
    external fun uniffi_navi_fn_func_localize_route_streets_from_pmtiles(`pmtilesPath`: RustBuffer.ByValue,`locale`: RustBuffer.ByValue,`maneuversJson`: RustBuffer.ByValue,`simSamplesJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_long_trip_ordered_regions_json(`waypointsLatLonJson`: RustBuffer.ByValue,`installedRegionIdsJson`: RustBuffer.ByValue,`countryIso`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_long_trip_ors_default_base_url(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_long_trip_ors_disclosure(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_long_trip_ors_request_body_json(`waypointsLatLonJson`: RustBuffer.ByValue,`allowedCountriesJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_install_cancel(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * Takes dataDir, naviOrigin, leafIds, while mwm_list_regions takes naviOrigin before dataDir.
     * Both are RustBuffers, so copying an argument list between the two swaps the directory and
     * the origin unnoticed.
     */
    external fun uniffi_navi_fn_func_mwm_install_leaves(`dataDir`: RustBuffer.ByValue,`naviOrigin`: RustBuffer.ByValue,`leafIds`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_install_progress(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_installed(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_list_regions(`naviOrigin`: RustBuffer.ByValue,`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_migration_discard(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_mwm_migration_forget_kept(`dataDir`: RustBuffer.ByValue,`regionId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_mwm_migration_kept_regions(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * mwm_migration_later_until and mwm_migration_remind_later return a Long, not a RustBuffer, so
     * the value arrives as a plain 64-bit number with nothing to lift.
     */
    external fun uniffi_navi_fn_func_mwm_migration_later_until(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    /**
     * decision is a RustBuffer and bytesFreed a signed Long. A count above Long.MAX_VALUE cannot
     * be expressed, and a negative one reaches Rust unchanged.
     */
    external fun uniffi_navi_fn_func_mwm_migration_old_maps_decision(`dataDir`: RustBuffer.ByValue,`decision`: RustBuffer.ByValue,`bytesFreed`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_mwm_migration_pause(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * mwm_migration_plan and mwm_migration_start share their first six arguments: dataDir,
     * naviOrigin, three JSON buffers and freeBytes. They differ only in the last Byte,
     * forceRefresh here and wifiOnly there, so calling the wrong export with a 1 still binds and
     * runs.
     */
    external fun uniffi_navi_fn_func_mwm_migration_plan(`dataDir`: RustBuffer.ByValue,`naviOrigin`: RustBuffer.ByValue,`detectedJson`: RustBuffer.ByValue,`selectedJson`: RustBuffer.ByValue,`excludedJson`: RustBuffer.ByValue,`freeBytes`: Long,`forceRefresh`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_migration_progress(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_migration_remind_later(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_func_mwm_migration_run(`dataDir`: RustBuffer.ByValue,`naviOrigin`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_migration_running(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * status and error are adjacent RustBuffers after dataDir, so swapping them binds and runs.
     */
    external fun uniffi_navi_fn_func_mwm_migration_set_status(`dataDir`: RustBuffer.ByValue,`status`: RustBuffer.ByValue,`error`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_mwm_migration_set_wifi_only(`dataDir`: RustBuffer.ByValue,`wifiOnly`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_mwm_migration_should_offer(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_mwm_migration_start(`dataDir`: RustBuffer.ByValue,`naviOrigin`: RustBuffer.ByValue,`detectedJson`: RustBuffer.ByValue,`selectedJson`: RustBuffer.ByValue,`excludedJson`: RustBuffer.ByValue,`freeBytes`: Long,`wifiOnly`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_migration_state(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_migration_verify(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_production_planner_active(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_mwm_storage_delete_block_reason(`dataDir`: RustBuffer.ByValue,`leafId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_storage_delete_leaf(`dataDir`: RustBuffer.ByValue,`leafId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_storage_delete_old_releases(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_mwm_storage_summary(`dataDir`: RustBuffer.ByValue,`naviOrigin`: RustBuffer.ByValue,`refresh`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The box corners follow the minLat, minLon, maxLat, maxLon order of
     * comaps_search_set_viewport. limit is a signed Int that is not checked here.
     */
    external fun uniffi_navi_fn_func_named_buildings_in_bbox(`indexDbPath`: RustBuffer.ByValue,`minLat`: Double,`minLon`: Double,`maxLat`: Double,`maxLon`: Double,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * radiusM is in metres, unlike the radiusKm of the repeater exports, so 5 here means five
     * metres.
     */
    external fun uniffi_navi_fn_func_nearby_places(`indexDbPath`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`radiusM`: Double,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The nearest warning exports take a JSON list first, then lat and lon. The speed camera one
     * adds optedIn last, as its cone counterpart does.
     */
    external fun uniffi_navi_fn_func_nearest_road_sign_warning_json(`signsJson`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_nearest_school_proximity_warning_json(`schoolsJson`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_nearest_speed_camera_warning_json(`camerasJson`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`optedIn`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * eastM comes before northM, after lat and lon, so the offset runs x then y while the position
     * runs latitude first. A 100 m shift north is eastM 0, northM 100, and passing 100, 0 sets
     * eastM instead. Both pairs are Doubles, so the types catch neither swap.
     */
    external fun uniffi_navi_fn_func_offset_lat_lon_m(`lat`: Double,`lon`: Double,`eastM`: Double,`northM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_osm_update_staleness_days(uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_func_osm_weekly_reminder_due(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * Both speedKmh and limitKmh are RustBuffers, the same encoding current_speed_kmh returns and
     * live_speed_limit_cone_json takes as currentLimitKmh. The delta also comes back as a
     * RustBuffer.
     */
    external fun uniffi_navi_fn_func_overspeed_delta_kmh(`speedKmh`: RustBuffer.ByValue,`limitKmh`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pack_path_covered_by_ready_ids(`path`: RustBuffer.ByValue,`readyRegionIds`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * Acquire and release take only the status, so the lock lives in Rust, not in a Kotlin object.
     * Release gets no token naming the acquire it ends, so pairing them is up to the caller. Each
     * call returns a RustBuffer to consume.
     */
    external fun uniffi_navi_fn_func_place_index_build_lock_acquire(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_place_index_build_lock_release(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_place_index_checkpoint_truncate(`indexDbPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_place_index_has_entries(`indexDbPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * The exports named after the WAL take indexDbPath alone, except
     * place_index_take_wal_quarantine_rebuild_regions. That one takes nothing, so the regions it
     * returns come from state kept in Rust.
     */
    external fun uniffi_navi_fn_func_place_index_mark_incomplete_after_wal_quarantine(`indexDbPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * sql and args are separate RustBuffers after indexDbPath, so the statement text and its
     * arguments cross independently, and keeping them paired is the caller's job.
     */
    external fun uniffi_navi_fn_func_place_index_query_readonly(`indexDbPath`: RustBuffer.ByValue,`sql`: RustBuffer.ByValue,`args`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_place_index_recover_wal(`indexDbPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_place_index_source_sha256(`indexDbPath`: RustBuffer.ByValue,`regionId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_place_index_take_wal_quarantine_rebuild_regions(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * outPath is a second path after indexDbPath. Both are RustBuffers, so swapping source and
     * destination binds and runs.
     */
    external fun uniffi_navi_fn_func_place_index_vacuum_into(`indexDbPath`: RustBuffer.ByValue,`outPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes twenty arguments: four Doubles for the positions, six Byte flags (useEco,
     * avoidMotorways, avoidFerries, avoidTunnels, preferOfficialNetworks and longTripEnabled), and
     * ten RustBuffers, with the paths in pbfPath, elevDir, cacheDir order. tollPolicy sits between
     * two Byte flags, and dataDir and packDir follow preferOfficialNetworks.
     */
    external fun uniffi_navi_fn_func_plan_car_route(`pbfPath`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`startLat`: Double,`startLon`: Double,`endLat`: Double,`endLon`: Double,`useEco`: Byte,`profile`: RustBuffer.ByValue,`avoidMotorways`: Byte,`tollPolicy`: RustBuffer.ByValue,`avoidFerries`: Byte,`avoidTunnels`: Byte,`vehicle`: RustBuffer.ByValue,`preferOfficialNetworks`: Byte,`dataDir`: RustBuffer.ByValue,`packDir`: RustBuffer.ByValue,`longTripEnabled`: Byte,`allowedCountries`: RustBuffer.ByValue,`viaPoints`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Matches plan_car_route except for departureLocalIso, inserted after preferOfficialNetworks,
     * which makes 21 arguments. Every later argument (dataDir, packDir, longTripEnabled,
     * allowedCountries and viaPoints) sits one slot further on. A call adapted from the other
     * export must insert the new buffer, not replace one.
     */
    external fun uniffi_navi_fn_func_plan_car_route_at(`pbfPath`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`startLat`: Double,`startLon`: Double,`endLat`: Double,`endLon`: Double,`useEco`: Byte,`profile`: RustBuffer.ByValue,`avoidMotorways`: Byte,`tollPolicy`: RustBuffer.ByValue,`avoidFerries`: Byte,`avoidTunnels`: Byte,`vehicle`: RustBuffer.ByValue,`preferOfficialNetworks`: Byte,`departureLocalIso`: RustBuffer.ByValue,`dataDir`: RustBuffer.ByValue,`packDir`: RustBuffer.ByValue,`longTripEnabled`: Byte,`allowedCountries`: RustBuffer.ByValue,`viaPoints`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes the waypoints as one JSON RustBuffer instead of start and end Doubles. pbfPath,
     * elevDir and cacheDir come first, then two Byte flags and dataDir, with avoidFerries last and
     * apart from the other flags.
     */
    external fun uniffi_navi_fn_func_plan_hiking_route(`pbfPath`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`waypointsJson`: RustBuffer.ByValue,`preferOfficialNetworks`: Byte,`preferPilgrimRoutes`: Byte,`dataDir`: RustBuffer.ByValue,`avoidFerries`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_plan_progress_clear(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_plan_progress_snapshot(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * pmtiles cancel, pause and resume take only jobId and return Unit, while get_job, delete_job
     * and run_job take dataDir before jobId. Swapping dataDir and jobId in those two-argument
     * calls binds and runs.
     */
    external fun uniffi_navi_fn_func_pmtiles_cancel_job(`jobId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_pmtiles_default_base_url(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_delete_job(`dataDir`: RustBuffer.ByValue,`jobId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_pmtiles_fallback_planet_url(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_get_job(`dataDir`: RustBuffer.ByValue,`jobId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * z is a Byte, while x and y are Ints. In z/x/y tiling each index runs from 0 to 2^z − 1, so
     * at z 14 the largest is 16383, well inside an Int. The tile comes back as a RustBuffer.
     */
    external fun uniffi_navi_fn_func_pmtiles_get_tile(`path`: RustBuffer.ByValue,`z`: Byte,`x`: Int,`y`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_list_covering(`dataDir`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_list_jobs(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_pause_job(`jobId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_pmtiles_planet_url(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * queue_dem_region takes dataDir and geofabrikPath, queue_region adds baseUrl, and
     * queue_world_overview takes dataDir and baseUrl. The dem and world overview calls share a
     * two-RustBuffer shape, so arguments meant for one compile against the other.
     */
    external fun uniffi_navi_fn_func_pmtiles_queue_dem_region(`dataDir`: RustBuffer.ByValue,`geofabrikPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_queue_region(`dataDir`: RustBuffer.ByValue,`geofabrikPath`: RustBuffer.ByValue,`baseUrl`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_queue_world_overview(`dataDir`: RustBuffer.ByValue,`baseUrl`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_recheck_rejected(`dataDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Int
    external fun uniffi_navi_fn_func_pmtiles_region_bbox(`geofabrikPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_region_key(`geofabrikPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_pmtiles_resume_job(`jobId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_pmtiles_run_job(`dataDir`: RustBuffer.ByValue,`jobId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_poi_lookahead_cone_half_width_deg(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_poi_lookahead_cone_m(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_poi_lookahead_default_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_poi_lookahead_ingest_from_json(`key`: RustBuffer.ByValue,`poisJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * headingDeg is an encoded RustBuffer while lat and lon are Doubles, and enabled and
     * strictHoursUnknown are two Byte flags in a row. poi_lookahead_default_enabled and
     * poi_lookahead_strict_hours_unknown_default are the getters whose names match those two
     * flags.
     */
    external fun uniffi_navi_fn_func_poi_lookahead_query_json(`lat`: Double,`lon`: Double,`headingDeg`: RustBuffer.ByValue,`enabled`: Byte,`strictHoursUnknown`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_poi_lookahead_strict_hours_unknown_default(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * Takes four RustBuffers: dataDir, pbfUrl, pbfFilename and elevationTarUrl. The filename sits
     * between the two URLs, so a one-slot shift passes a URL as the filename without any error at
     * this boundary.
     */
    external fun uniffi_navi_fn_func_provision_region_data(`dataDir`: RustBuffer.ByValue,`pbfUrl`: RustBuffer.ByValue,`pbfFilename`: RustBuffer.ByValue,`elevationTarUrl`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * rasterize_icon_check and rasterize_icon_png take the same key, theme, width, height and
     * bundledDir, so one argument list serves both. width comes before height, and both are signed
     * Ints with no check here.
     */
    external fun uniffi_navi_fn_func_rasterize_icon_check(`key`: RustBuffer.ByValue,`theme`: RustBuffer.ByValue,`width`: Int,`height`: Int,`bundledDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_rasterize_icon_png(`key`: RustBuffer.ByValue,`theme`: RustBuffer.ByValue,`width`: Int,`height`: Int,`bundledDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes slug, width, height and weatherIconsDir, with no theme, unlike the icon rasterizers
     * above.
     */
    external fun uniffi_navi_fn_func_rasterize_weather_icon_png(`slug`: RustBuffer.ByValue,`width`: Int,`height`: Int,`weatherIconsDir`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_regions_cover_point(`geofabrikPathsCsv`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_rename_saved_place(`dataDir`: RustBuffer.ByValue,`id`: RustBuffer.ByValue,`name`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_request_idle_pause(uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * Takes three RustBuffer inputs but returns a plain Double, so the resolved limit needs no
     * lifting, unlike the RustBuffer that overspeed_delta_kmh returns.
     */
    external fun uniffi_navi_fn_func_resolve_speed_limit_kmh(`postedKmh`: RustBuffer.ByValue,`maxspeedConditional`: RustBuffer.ByValue,`highway`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    /**
     * road_label_near and road_near_info share all seven arguments in the same order, so only the
     * export name decides which one runs. The paths follow the pbfPath, cacheDir, elevDir order.
     */
    external fun uniffi_navi_fn_func_road_label_near(`pbfPath`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`profile`: RustBuffer.ByValue,`maxM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_road_near_info(`pbfPath`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`profile`: RustBuffer.ByValue,`maxM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_road_sign_jurisdiction_allows(`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_route_plan_timing_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_route_to_gpx(`name`: RustBuffer.ByValue,`timeIso`: RustBuffer.ByValue,`rteJson`: RustBuffer.ByValue,`routePolyline`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_routing_worker_count(uniffi_out_err: UniffiRustCallStatus, 
        ): Int
    /**
     * Takes pbfPath, elevDir, cacheDir and breakIntervalHours, while run_car_corridor_smoke_test
     * leaves out cacheDir. Both put breakIntervalHours last as a Double.
     */
    external fun uniffi_navi_fn_func_run_car_corridor_pipeline(`pbfPath`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`cacheDir`: RustBuffer.ByValue,`breakIntervalHours`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_run_car_corridor_smoke_test(`pbfPath`: RustBuffer.ByValue,`elevDir`: RustBuffer.ByValue,`breakIntervalHours`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Each save export returns a Byte besides filling the status: the status carries an error, and
     * the Byte carries the flag result.
     */
    external fun uniffi_navi_fn_func_save_avoid_ferries(`dataDir`: RustBuffer.ByValue,`avoid`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_bike_capability(`dataDir`: RustBuffer.ByValue,`capability`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_car_rest_settings(`dataDir`: RustBuffer.ByValue,`settings`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_ebike_config(`dataDir`: RustBuffer.ByValue,`config`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_ev_car_config(`dataDir`: RustBuffer.ByValue,`config`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_fuel_config(`dataDir`: RustBuffer.ByValue,`config`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * name comes before lat and lon, and kind comes after them. The result is a RustBuffer, unlike
     * the Byte of the settings savers.
     */
    external fun uniffi_navi_fn_func_save_named_place(`dataDir`: RustBuffer.ByValue,`name`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`kind`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes ten arguments. Each endpoint goes lat, lon, name, followed by viaJson, profile and
     * summaryJson as three RustBuffers. Swapping startName and endName binds and runs.
     */
    external fun uniffi_navi_fn_func_save_named_route(`dataDir`: RustBuffer.ByValue,`startLat`: Double,`startLon`: Double,`startName`: RustBuffer.ByValue,`endLat`: Double,`endLon`: Double,`endName`: RustBuffer.ByValue,`viaJson`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,`summaryJson`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_save_network_hut_member(`dataDir`: RustBuffer.ByValue,`isMember`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_prefer_official_networks(`dataDir`: RustBuffer.ByValue,`prefer`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_prefer_pilgrim_routes(`dataDir`: RustBuffer.ByValue,`prefer`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_profile_poi_radii(`dataDir`: RustBuffer.ByValue,`profile`: RustBuffer.ByValue,`settings`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_surface_routing_mode(`dataDir`: RustBuffer.ByValue,`mode`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_truck_rest_settings(`dataDir`: RustBuffer.ByValue,`settings`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_use_networked_cabins(`dataDir`: RustBuffer.ByValue,`prefer`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_use_unlocked_cabins(`dataDir`: RustBuffer.ByValue,`prefer`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_save_vehicle_limits(`dataDir`: RustBuffer.ByValue,`limits`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * marginM is a Double after two JSON RustBuffers, and simSamplesJson is the same kind of
     * argument localize_route_streets_from_pmtiles takes.
     */
    external fun uniffi_navi_fn_func_schools_near_route_corridor_json(`schoolsJson`: RustBuffer.ByValue,`simSamplesJson`: RustBuffer.ByValue,`marginM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_search_places(`indexDbPath`: RustBuffer.ByValue,`query`: RustBuffer.ByValue,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Extends search_places with biasLat, biasLon and a visibleRegion RustBuffer after limit,
     * while the first three arguments keep the same order in both.
     */
    external fun uniffi_navi_fn_func_search_places_biased(`indexDbPath`: RustBuffer.ByValue,`query`: RustBuffer.ByValue,`limit`: Int,`biasLat`: Double,`biasLon`: Double,`visibleRegion`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_set_accept_absurd_detour(`accept`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_set_mwm_production_planner_active(`active`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * set_osm_weekly_reminder and set_truck_exceptional_extension_armed are the setters here that
     * take dataDir and return a Byte. The other set exports take only their value and return Unit.
     */
    external fun uniffi_navi_fn_func_set_osm_weekly_reminder(`dataDir`: RustBuffer.ByValue,`enabled`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_set_place_search_locale(`locale`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_set_route_plan_timing_enabled(`enabled`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_set_test_index_phase_sleep_ms(`ms`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_func_set_truck_exceptional_extension_armed(`dataDir`: RustBuffer.ByValue,`armed`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * speedKmh is a bare Double here, unlike the RustBuffer speeds of update_gps_fix and
     * overspeed_delta_kmh.
     */
    external fun uniffi_navi_fn_func_sim_samples_json_from_lat_lon(`coordsJson`: RustBuffer.ByValue,`speedKmh`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_speed_camera_jurisdiction_allows(`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_station_timeout_max_s(uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_func_suggest_geofabrik_path(`lat`: Double,`lon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_travel_profile_locks_avoid_motorways(`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_travel_profile_locks_avoid_tunnels(`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_travel_profile_menu_focus(`profile`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * lat and lon are Doubles sent even when available is 0, so a caller without a position still
     * fills them. speedKmh crosses as a RustBuffer, and the call returns Unit, leaving the status
     * as the only outcome.
     */
    external fun uniffi_navi_fn_func_update_gps_fix(`lat`: Double,`lon`: Double,`available`: Byte,`speedKmh`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * Returns a Long, while country_polys_ready returns a Byte flag and takes no input, so
     * readiness is state kept in Rust.
     */
    external fun uniffi_navi_fn_func_warm_country_polys(uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_func_water_pois_along_polyline(`dataDir`: RustBuffer.ByValue,`pbfPath`: RustBuffer.ByValue,`polyline`: RustBuffer.ByValue,`sampleStepKm`: Double,`radiusM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_weather_attribution_text(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_weather_icon_relative_path(`slug`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_weather_map_max_symbols(uniffi_out_err: UniffiRustCallStatus, 
        ): Int
    external fun uniffi_navi_fn_func_weather_map_min_pixel_spacing(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_weather_map_place_kind(uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_weather_map_symbols_default_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    /**
     * Takes ten arguments: two path RustBuffers, the box corners in minLat, minLon, maxLat, maxLon
     * order, zoom as a Double, then three Byte flags (weatherPluginEnabled, mapSymbolsEnabled and
     * appActive). Only this declaration keeps those flags in order.
     */
    external fun uniffi_navi_fn_func_weather_map_symbols_json(`dataDir`: RustBuffer.ByValue,`indexDbPath`: RustBuffer.ByValue,`minLat`: Double,`minLon`: Double,`maxLat`: Double,`maxLon`: Double,`zoom`: Double,`weatherPluginEnabled`: Byte,`mapSymbolsEnabled`: Byte,`appActive`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_func_weather_map_zoom_max(uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_func_weather_plugin_default_enabled(uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_func_weather_read_json(`dataDir`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`radiusM`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * enabled, appActive and manual are three adjacent Byte flags after the position, while
     * weather_read_json takes a radiusM Double in their place.
     */
    external fun uniffi_navi_fn_func_weather_refresh_json(`dataDir`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`enabled`: Byte,`appActive`: Byte,`manual`: Byte,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * The three vtable exports take no status parameter, so they report nothing back to the
     * caller. Each takes the vtable structure of its own interface.
     */
    external fun uniffi_navi_fn_init_callback_vtable_benshibytepipe(`vtable`: UniffiVTableCallbackInterfaceBenshiBytePipe, 
        ): Unit
    external fun uniffi_navi_fn_init_callback_vtable_ffisearchlistener(`vtable`: UniffiVTableCallbackInterfaceFfiSearchListener, 
        ): Unit
    external fun uniffi_navi_fn_init_callback_vtable_sensorplatform(`vtable`: UniffiVTableCallbackInterfaceSensorPlatform, 
        ): Unit
    /**
     * Method exports take the object handle first as ptr, a Long. It must be a live handle, one
     * that the matching free export has not yet released. timeoutMs is a signed Int.
     */
    external fun uniffi_navi_fn_method_benshibytepipe_read_bytes(`ptr`: Long,`timeoutMs`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_method_benshibytepipe_shutdown(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_method_benshibytepipe_write_bytes(`ptr`: Long,`bytes`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_method_ffisearchlistener_on_batch(`ptr`: Long,`batch`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * The ffitrackstore methods use the handle type of ffitrackstore_new, clone and free. len
     * returns an Int and range_km a Double, while all, expire and visible return RustBuffers.
     */
    external fun uniffi_navi_fn_method_ffitrackstore_all(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * nowUnix is a signed Long supplied by the caller, so expiry is measured against the time the
     * caller passes in, not one read at this boundary.
     */
    external fun uniffi_navi_fn_method_ffitrackstore_expire(`ptr`: Long,`nowUnix`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_method_ffitrackstore_len(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Int
    external fun uniffi_navi_fn_method_ffitrackstore_range_km(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Double
    external fun uniffi_navi_fn_method_ffitrackstore_timeout_s(`ptr`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    /**
     * After ptr come eight arguments: id, then lat and lon as Doubles, three symbol RustBuffers
     * (symbolTable, symbolCode and symbolKey), a lastHeardUnix Long, and comment last. Swapping
     * two of the symbol buffers binds and runs.
     */
    external fun uniffi_navi_fn_method_ffitrackstore_upsert(`ptr`: Long,`id`: RustBuffer.ByValue,`lat`: Double,`lon`: Double,`symbolTable`: RustBuffer.ByValue,`symbolCode`: RustBuffer.ByValue,`symbolKey`: RustBuffer.ByValue,`lastHeardUnix`: Long,`comment`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_method_ffitrackstore_visible(`ptr`: Long,`centerLat`: Double,`centerLon`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Every sensorplatform method takes ptr and an Int kindCode. register_sensor adds
     * samplingPeriodUs and returns a Byte, latest_sensor_sample returns a RustBuffer, and
     * unregister_sensor returns Unit.
     */
    external fun uniffi_navi_fn_method_sensorplatform_is_sensor_available(`ptr`: Long,`kindCode`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_method_sensorplatform_latest_sensor_sample(`ptr`: Long,`kindCode`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    external fun uniffi_navi_fn_method_sensorplatform_register_sensor(`ptr`: Long,`kindCode`: Int,`samplingPeriodUs`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): Byte
    external fun uniffi_navi_fn_method_sensorplatform_unregister_sensor(`ptr`: Long,`kindCode`: Int,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * Each clone returns a new Long handle for the same object. Every handle, the original and
     * each clone, must reach the matching free exactly once, and a freed handle may not be passed
     * to any method export afterwards.
     */
    external fun uniffi_navi_fn_clone_benshibytepipe(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_free_benshibytepipe(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_clone_ffisearchlistener(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_free_ffisearchlistener(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    external fun uniffi_navi_fn_clone_ffitrackstore(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_free_ffitrackstore(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * timeoutS is a Long and rangeKm a Double, the same types ffitrackstore_timeout_s and
     * ffitrackstore_range_km return. The Long result is a handle that needs its own free.
     */
    external fun uniffi_navi_fn_constructor_ffitrackstore_new(`timeoutS`: Long,`rangeKm`: Double,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_clone_sensorplatform(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Long
    external fun uniffi_navi_fn_free_sensorplatform(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * size is a signed Long. The returned buffer belongs to the caller until it is given to
     * ffi_navi_rustbuffer_free or passed into an export.
     */
    external fun ffi_navi_rustbuffer_alloc(`size`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Takes a ForeignBytes value rather than a RustBuffer and returns a RustBuffer that the caller
     * then owns.
     */
    external fun ffi_navi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Each buffer returned by an export is released once, either here or by passing it back to
     * Rust. Freeing it twice, or reading it after freeing, touches memory the Rust allocator may
     * already have reused.
     */
    external fun ffi_navi_rustbuffer_free(`buf`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
        ): Unit
    /**
     * The buffer is passed by value and a buffer is returned, so the caller continues with the
     * returned one and gives up the one passed in.
     */
    external fun ffi_navi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,uniffi_out_err: UniffiRustCallStatus, 
        ): RustBuffer.ByValue
    /**
     * Each return type gets one quartet. poll takes a continuation callback and callbackData;
     * complete is called once that callback reports readiness, and free exactly once after that,
     * while cancel can come before complete. poll, cancel and free take no status, so only
     * complete can report an error.
     */
    external fun ffi_navi_rust_future_poll_u8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_u8(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_u8(`handle`: Long, 
    ): Unit
    /**
     * u8 and i8 futures both complete as a Byte, so an unsigned 255 arrives as -1, the same eight
     * bits, and must be widened with toUByte or masked with 0xFF to read 255 again.
     */
    external fun ffi_navi_rust_future_complete_u8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Byte
    external fun ffi_navi_rust_future_poll_void(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_void(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_void(`handle`: Long, 
    ): Unit
    /**
     * The void future completes with Unit, so its status is the only outcome.
     */
    external fun ffi_navi_rust_future_complete_void(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Unit
    external fun ffi_navi_rust_future_poll_i8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_i8(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_i8(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_complete_i8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Byte
    external fun ffi_navi_rust_future_poll_u16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_u16(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_u16(`handle`: Long, 
    ): Unit
    /**
     * u16 and i16 futures both complete as a Short, so an unsigned 65535 arrives as -1 and needs
     * toUShort to read back.
     */
    external fun ffi_navi_rust_future_complete_u16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Short
    external fun ffi_navi_rust_future_poll_i16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_i16(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_i16(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_complete_i16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Short
    external fun ffi_navi_rust_future_poll_u32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_u32(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_u32(`handle`: Long, 
    ): Unit
    /**
     * u32 and i32 futures share Int. An unsigned 4,000,000,000 arrives as -294,967,296, since
     * 4,000,000,000 − 4,294,967,296 = −294,967,296, and toUInt restores it.
     */
    external fun ffi_navi_rust_future_complete_u32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Int
    external fun ffi_navi_rust_future_poll_i32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_i32(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_i32(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_complete_i32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Int
    external fun ffi_navi_rust_future_poll_u64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_u64(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_u64(`handle`: Long, 
    ): Unit
    /**
     * u64 and i64 futures share Long in the same way, so values above Long.MAX_VALUE arrive
     * negative and need toULong.
     */
    external fun ffi_navi_rust_future_complete_u64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Long
    external fun ffi_navi_rust_future_poll_i64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_i64(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_i64(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_complete_i64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Long
    external fun ffi_navi_rust_future_poll_f32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_f32(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_f32(`handle`: Long, 
    ): Unit
    /**
     * An f32 future completes as a Float, not a Double, so any widening happens in Kotlin after
     * the call.
     */
    external fun ffi_navi_rust_future_complete_f32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Float
    external fun ffi_navi_rust_future_poll_f64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_f64(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_f64(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_complete_f64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): Double
    external fun ffi_navi_rust_future_poll_rust_buffer(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_cancel_rust_buffer(`handle`: Long, 
    ): Unit
    external fun ffi_navi_rust_future_free_rust_buffer(`handle`: Long, 
    ): Unit
    /**
     * The RustBuffer from a completed future belongs to the caller like any other returned buffer.
     * free_rust_buffer releases the future handle, not this buffer.
     */
    external fun ffi_navi_rust_future_complete_rust_buffer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue
}
