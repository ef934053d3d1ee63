//! Stand-in for the native library navi: the records and enums of its interface, in the field
//! and variant order of the Kotlin converters (`uniffi.navi.FfiConverterType*`).

use crate::wire::{record, wire_enum};

wire_enum! {
    pub enum TravelProfile {
        Car, CarElectric, Truck, TruckElectric, MobileHome, Bicycle, BicycleElectric, Hiking,
        Motorcycle, MotorcycleElectric,
    }

    pub enum FfiTollPolicy { Allow, Penalize }

    pub enum ClusterSinkKindFfi { Log, UsbNdjson, Kuksa, JsonUdp }

    pub enum ClusterCallKind { Ok, Disabled, Unavailable, Error, FuelExhausted, Timeout, MemoryExceeded }

    pub enum ImuCallKind { Ok, FuelExhausted, Timeout, MemoryExceeded, Trap, Disabled, Unavailable, Error }

    pub enum CampingCallKind { Ok, FuelExhausted, Timeout, MemoryExceeded, Trap, Disabled, Unavailable, Error }

    pub enum FfiComapsRouteCode {
        Ok, NotInit, RouteNotFound, NeedMoreMaps, Cancelled, Internal, Unsupported, Unavailable,
        StartNotOnRoad, EndNotOnRoad, RoadClosed,
    }

    pub enum FfiComapsProfile { Car, Pedestrian, Bicycle }

    pub enum FfiComapsOptimize { Time, Distance, PreferNonMotorway }

    pub enum FfiSearchHitKind { Feature, LatLon, Postcode }

    pub enum FfiCategoryCoverage { Full, Partial, Gap }

    pub enum FfiIconTheme { Day, Night }

    pub enum FfiRegionSourceKind { Server, Local }
}

impl TravelProfile {
    pub fn is_truck(self) -> bool {
        matches!(self, TravelProfile::Truck | TravelProfile::TruckElectric | TravelProfile::MobileHome)
    }

    pub fn is_bicycle(self) -> bool {
        matches!(self, TravelProfile::Bicycle | TravelProfile::BicycleElectric)
    }

    pub fn is_motor_vehicle(self) -> bool {
        !self.is_bicycle() && self != TravelProfile::Hiking
    }

    /// The key the settings files use for a profile.
    pub fn key(self) -> &'static str {
        match self {
            TravelProfile::Car => "car",
            TravelProfile::CarElectric => "car_electric",
            TravelProfile::Truck => "truck",
            TravelProfile::TruckElectric => "truck_electric",
            TravelProfile::MobileHome => "mobile_home",
            TravelProfile::Bicycle => "bicycle",
            TravelProfile::BicycleElectric => "bicycle_electric",
            TravelProfile::Hiking => "hiking",
            TravelProfile::Motorcycle => "motorcycle",
            TravelProfile::MotorcycleElectric => "motorcycle_electric",
        }
    }
}

record! {
    pub struct FfiLatLon { pub lat: f64, pub lon: f64, }

    pub struct FfiComapsLatLon { pub lat: f64, pub lon: f64, }

    pub struct FfiTrackStation {
        pub id: String, pub lat: f64, pub lon: f64, pub symbol_table: String,
        pub symbol_code: String, pub symbol_key: String, pub last_heard_unix: u64,
        pub comment: String,
    }

    pub struct FfiSnapSuggestion {
        pub found: bool, pub is_start: bool, pub original_lat: f64, pub original_lon: f64,
        pub snap_lat: f64, pub snap_lon: f64, pub distance_m: f64, pub feature_id: u32,
        pub segment_idx: u32, pub mwm_name: Option<String>, pub message: String,
        pub error_message: Option<String>,
    }

    pub struct FfiComapsSessionOpen {
        pub ok: bool, pub init_ms: f64, pub register_ms: f64, pub sidecars_loaded: u32,
        pub error_message: Option<String>,
    }

    pub struct CorridorRouteResult {
        pub report: String, pub distance_km: f64, pub eta_minutes: f64, pub cache_hit: bool,
        pub cold_build_s: f64, pub warm_load_s: f64, pub route_polyline: String,
        pub poi_lat: f64, pub poi_lon: f64, pub poi_name: String, pub poi_icon_key: String,
        pub break_pois_json: String, pub days_json: String, pub sim_samples_json: String,
        pub maneuvers_json: String, pub priority_path_share_pct: f64,
        pub route_segments_json: String, pub off_trail_advisory: String,
        pub toll_policy: String, pub pad_attempts_json: String, pub search_expansions: u64,
        pub search_terminate_reason: String, pub toll_avoidance_incomplete: bool,
        pub route_uses_tolls: bool,
    }

    pub struct ClusterEndpointsFfi {
        pub json_udp_host: String, pub json_udp_port: u32, pub kuksa_host: String,
        pub kuksa_port: u32,
    }

    pub struct ClusterTickResult {
        pub kind: ClusterCallKind, pub message: String, pub last_publish_json: Option<String>,
        pub sink_error: Option<String>, pub elapsed_ms: u64,
    }

    pub struct ImuTickResult {
        pub kind: ImuCallKind, pub message: String, pub state_json: Option<String>,
        pub elapsed_ms: u64,
    }

    pub struct ImuSensorSample { pub values: Vec<f64>, pub timestamp_ms: i64, pub accuracy: i32, }

    pub struct CampingCallResult {
        pub kind: CampingCallKind, pub message: String, pub elapsed_ms: u64,
        pub result_json: Option<String>, pub peak_guest_memory_bytes: u64,
    }

    pub struct CampingClockSnapshot {
        pub year: i32, pub month: u32, pub day: u32, pub timezone: String, pub unix_secs: i64,
    }

    pub struct FfiCarRestSettings {
        pub break_interval_hours: f64, pub rest_duration_minutes: u32,
        pub eco_mode_enabled: bool, pub max_hours: f64,
    }

    pub struct FfiTruckRestSettings {
        pub mandatory_break_after_hours: f64, pub break_duration_minutes: u32,
        pub prefer_split_break: bool, pub max_daily_driving_hours: f64,
        pub max_daily_driving_extended_hours: f64, pub max_daily_extensions_per_week: u32,
        pub max_weekly_driving_hours: f64, pub max_fortnightly_driving_hours: f64,
        pub exceptional_extension_armed: bool, pub eco_mode_enabled: bool,
    }

    pub struct FfiVehicleLimits {
        pub axle_weight_kg: Option<f64>, pub bogie_weight_kg: Option<f64>,
        pub height_m: Option<f64>, pub width_m: Option<f64>, pub length_m: Option<f64>,
        pub total_weight_kg: Option<f64>,
    }

    pub struct FfiEbikeConfig {
        pub battery_capacity_wh: Option<f64>, pub motor_torque_nm: Option<f64>,
        pub wheel_diameter_in: Option<f64>,
    }

    pub struct FfiEvCarConfig { pub battery_capacity_kwh: Option<f64>, }

    pub struct FfiFuelConfig {
        pub tank_capacity_l: Option<f64>, pub fuel_added_l: Option<f64>, pub prefer_liters: bool,
    }

    pub struct FfiProfilePoiRadii {
        pub search_radius_m: f64, pub cabin_radius_m: f64, pub network_hut_radius_m: f64,
        pub network_hut_preference_radius_m: f64, pub require_road_link: bool,
    }

    pub struct FfiCategoryMapping {
        pub navi_category: String, pub comaps_key: Option<String>,
        pub coverage: FfiCategoryCoverage, pub note: String,
    }

    pub struct FfiComapsRoute {
        pub code: FfiComapsRouteCode, pub length_m: f64, pub time_s: f64, pub build_time_s: f64,
        pub points: Vec<FfiComapsLatLon>, pub error_message: Option<String>,
        pub turns_json: String, pub instructions_json: String, pub ascent_m: f64,
        pub descent_m: f64, pub elevation_json: String, pub router_mode: String,
        pub speed_limits_json: String,
    }

    pub struct FfiCorridorSkeletonProgress {
        pub stem: String, pub region_label: String, pub running: bool, pub pct: u8,
        pub message: String,
    }

    pub struct FfiFerrySidecarProgress {
        pub stem: String, pub region_label: String, pub running: bool, pub pct: u8,
        pub message: String,
    }

    pub struct FfiDownloadProgress {
        pub units_done: u64, pub units_total: Option<u64>, pub percent: Option<u32>,
        pub label: String,
    }

    pub struct FfiGpsFix { pub lat: f64, pub lon: f64, pub available: bool, pub speed_kmh: Option<f64>, }

    pub struct FfiLiveHazardLoadStats {
        pub signs: u32, pub children: u32, pub cameras: u32, pub bumps: u32,
        pub compact_json_utf8: u64, pub cone_m: f64,
    }

    pub struct FfiPoiLookaheadLoadStats { pub records: u32, pub cone_m: f64, pub half_width_deg: f64, }

    pub struct FfiMwmInstallProgress {
        pub running: bool, pub finished: bool, pub ok: bool, pub error: Option<String>,
        pub version: String, pub downloaded_leaves: u32, pub already_installed_leaves: u32,
        pub sidecars_installed: u32, pub activated_new_release: bool,
    }

    pub struct FfiMwmInstalled { pub version: Option<String>, pub leaf_ids: Vec<String>, pub sidecar_count: u32, }

    pub struct FfiMwmRegion {
        pub id: String, pub display_name: String, pub leaf_ids: Vec<String>, pub total_bytes: u64,
    }

    pub struct FfiMwmRegionList {
        pub ok: bool, pub error: Option<String>, pub version: String, pub regions: Vec<FfiMwmRegion>,
    }

    pub struct FfiPackCatalogSnapshot {
        pub data_source: String, pub ready_region_ids: Vec<String>,
        pub catalog_generation: Option<String>, pub served_from: Option<String>,
        pub unreachable_reason: Option<String>,
    }

    pub struct FfiPlaceIndexRows { pub error: String, pub rows: Vec<Vec<Option<String>>>, }

    pub struct FfiPmtilesJob {
        pub id: String, pub region_key: String, pub url: String, pub local_path: String,
        pub bytes_received: u64, pub total_bytes: Option<u64>, pub status: String,
        pub paused: bool, pub min_lat: Option<f64>, pub min_lon: Option<f64>,
        pub max_lat: Option<f64>, pub max_lon: Option<f64>,
    }

    pub struct FfiRegionAcquisitionDecision {
        pub source: FfiRegionSourceKind, pub region_id: String, pub reason: String,
        pub decision_reason: String, pub execute_local_convert: bool,
        pub region_generation: Option<String>, pub catalog_generation: Option<String>,
        pub data_source: String,
    }

    pub struct FfiReverseAddress {
        pub found: bool, pub house_number: String, pub street: String, pub formatted: String,
        pub country_id: String, pub distance_m: f64, pub error_message: Option<String>,
    }

    pub struct FfiRoadNearInfo {
        pub label: String, pub speed_limit_kmh: f64, pub highway: Option<String>,
        pub maxspeed_posted: bool, pub limit_from_conditional: bool,
        pub maxspeed_type: Option<String>, pub maxspeed_variable: bool,
    }

    pub struct FfiSavedPlace {
        pub id: String, pub name: String, pub lat: f64, pub lon: f64, pub kind: String,
        pub created_at: String,
    }

    pub struct FfiSavedRoute {
        pub id: String, pub start_name: String, pub end_name: String, pub profile: String,
        pub created_at: String, pub start_lat: f64, pub start_lon: f64, pub end_lat: f64,
        pub end_lon: f64, pub last_break_lat: Option<f64>, pub last_break_lon: Option<f64>,
        pub summary_json: String, pub via_json: String,
    }

    pub struct FfiSearchHit {
        pub name: String, pub address: String, pub feature_type: String, pub lat: f64,
        pub lon: f64, pub distance_m: f64, pub kind: FfiSearchHitKind, pub source: String,
        pub merged_sources: Vec<String>, pub category_key: Option<String>,
        pub feature_id: Option<u32>, pub mwm_name: Option<String>,
    }

    pub struct FfiSearchBatch {
        pub request_id: u64, pub hits: Vec<FfiSearchHit>, pub is_final: bool, pub cancelled: bool,
    }

    pub struct LocalizedRouteStreets { pub maneuvers_json: String, pub sim_samples_json: String, }

    pub struct PlaceHit {
        pub osm_id: i64, pub name: String, pub kind: String, pub lat: f64, pub lon: f64,
        pub sub_area: String, pub municipality: String, pub region_id: String,
    }

    pub struct WaterPoiAlongRoute {
        pub name: String, pub lat: f64, pub lon: f64, pub sample_km: f64, pub dist_m: f64,
    }
}
