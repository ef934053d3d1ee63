//! Stand-in for the native library navi: settings and saved places/routes, kept as plain
//! files under the data directory the app passes in.
//!
//! Settings live in `<dataDir>/navi-settings.txt`, one `key=value` a line; each `load_*`
//! returns what the matching `save_*` stored there, else the defaults. Saved places and routes
//! are JSON lists in `<dataDir>/saved-places.json` and `<dataDir>/saved-routes.json`.

use std::collections::BTreeMap;
use std::path::{Path, PathBuf};
use std::sync::Mutex;
use std::time::{SystemTime, UNIX_EPOCH};

use crate::abi::{export, lock};
use crate::json::{obj, Json};
use crate::types::{
    FfiCarRestSettings, FfiEbikeConfig, FfiEvCarConfig, FfiFuelConfig, FfiProfilePoiRadii, FfiSavedPlace,
    FfiSavedRoute, FfiTruckRestSettings, FfiVehicleLimits, TravelProfile,
};

const SETTINGS_FILE: &str = "navi-settings.txt";

/// One lock for every settings and saved-items file, so read-modify-write calls don't race.
static FILES: Mutex<()> = Mutex::new(());

pub struct Settings {
    path: PathBuf,
    values: BTreeMap<String, String>,
}

impl Settings {
    pub fn load(data_dir: &str) -> Settings {
        let path = Path::new(data_dir).join(SETTINGS_FILE);
        let text = std::fs::read_to_string(&path).unwrap_or_default();
        let values = text
            .lines()
            .filter_map(|line| line.split_once('='))
            .map(|(k, v)| (k.trim().to_string(), v.trim().to_string()))
            .collect();
        Settings { path, values }
    }

    pub fn get<T: Plain>(&self, key: &str) -> Option<T> {
        self.values.get(key).and_then(|v| T::from_plain(v))
    }

    pub fn set<T: Plain>(&mut self, key: &str, value: &T) {
        self.values.insert(key.to_string(), value.to_plain());
    }

    pub fn save(&self) -> bool {
        let text: String = self.values.iter().map(|(k, v)| format!("{}={}\n", k, v)).collect();
        self.path.parent().map_or(true, |dir| std::fs::create_dir_all(dir).is_ok()) && std::fs::write(&self.path, text).is_ok()
    }
}

/// A setting's text form in the settings file.
pub trait Plain: Sized {
    fn to_plain(&self) -> String;
    fn from_plain(text: &str) -> Option<Self>;
}

impl Plain for f64 {
    fn to_plain(&self) -> String {
        self.to_string()
    }
    fn from_plain(text: &str) -> Option<f64> {
        text.parse().ok()
    }
}

impl Plain for u32 {
    fn to_plain(&self) -> String {
        self.to_string()
    }
    fn from_plain(text: &str) -> Option<u32> {
        text.parse().ok()
    }
}

impl Plain for i64 {
    fn to_plain(&self) -> String {
        self.to_string()
    }
    fn from_plain(text: &str) -> Option<i64> {
        text.parse().ok()
    }
}

impl Plain for bool {
    fn to_plain(&self) -> String {
        self.to_string()
    }
    fn from_plain(text: &str) -> Option<bool> {
        text.parse().ok()
    }
}

impl Plain for String {
    fn to_plain(&self) -> String {
        self.replace('\\', "\\\\").replace('\n', "\\n")
    }
    fn from_plain(text: &str) -> Option<String> {
        Some(text.replace("\\n", "\n").replace("\\\\", "\\"))
    }
}

/// An unset optional value is stored as an empty value.
impl Plain for Option<f64> {
    fn to_plain(&self) -> String {
        self.map(|v| v.to_string()).unwrap_or_default()
    }
    fn from_plain(text: &str) -> Option<Option<f64>> {
        if text.is_empty() {
            Some(None)
        } else {
            text.parse().ok().map(Some)
        }
    }
}

/// A record stored field by field under `<prefix>.<field>`; a field never stored keeps its
/// default.
macro_rules! stored_record {
    ($($t:ident { $($field:ident),* })*) => {$(
        impl $t {
            fn store(&self, settings: &mut Settings, prefix: &str) {
                $(settings.set(&format!("{}.{}", prefix, stringify!($field)), &self.$field);)*
            }

            fn restore(defaults: $t, settings: &Settings, prefix: &str) -> $t {
                $t {
                    $($field: settings
                        .get(&format!("{}.{}", prefix, stringify!($field)))
                        .unwrap_or(defaults.$field),)*
                }
            }
        }
    )*};
}

stored_record! {
    FfiCarRestSettings { break_interval_hours, rest_duration_minutes, eco_mode_enabled, max_hours }
    FfiTruckRestSettings {
        mandatory_break_after_hours, break_duration_minutes, prefer_split_break,
        max_daily_driving_hours, max_daily_driving_extended_hours, max_daily_extensions_per_week,
        max_weekly_driving_hours, max_fortnightly_driving_hours, exceptional_extension_armed,
        eco_mode_enabled
    }
    FfiVehicleLimits { axle_weight_kg, bogie_weight_kg, height_m, width_m, length_m, total_weight_kg }
    FfiEbikeConfig { battery_capacity_wh, motor_torque_nm, wheel_diameter_in }
    FfiEvCarConfig { battery_capacity_kwh }
    FfiFuelConfig { tank_capacity_l, fuel_added_l, prefer_liters }
    FfiProfilePoiRadii {
        search_radius_m, cabin_radius_m, network_hut_radius_m, network_hut_preference_radius_m,
        require_road_link
    }
}

fn car_rest_defaults() -> FfiCarRestSettings {
    FfiCarRestSettings { break_interval_hours: 2.0, rest_duration_minutes: 15, eco_mode_enabled: false, max_hours: 9.0 }
}

/// EU driving-time rules (Regulation 561/2006).
fn truck_rest_defaults() -> FfiTruckRestSettings {
    FfiTruckRestSettings {
        mandatory_break_after_hours: 4.5,
        break_duration_minutes: 45,
        prefer_split_break: false,
        max_daily_driving_hours: 9.0,
        max_daily_driving_extended_hours: 10.0,
        max_daily_extensions_per_week: 2,
        max_weekly_driving_hours: 56.0,
        max_fortnightly_driving_hours: 90.0,
        exceptional_extension_armed: false,
        eco_mode_enabled: false,
    }
}

fn poi_radii_defaults(profile: TravelProfile) -> FfiProfilePoiRadii {
    let (search, cabin, hut, preference, road) = if profile == TravelProfile::Hiking {
        (500.0, 2_000.0, 5_000.0, 10_000.0, false)
    } else if profile.is_bicycle() {
        (1_000.0, 3_000.0, 5_000.0, 10_000.0, false)
    } else {
        (2_000.0, 5_000.0, 10_000.0, 20_000.0, true)
    };
    FfiProfilePoiRadii {
        search_radius_m: search,
        cabin_radius_m: cabin,
        network_hut_radius_m: hut,
        network_hut_preference_radius_m: preference,
        require_road_link: road,
    }
}

/// Changes settings under the file lock and writes them back; says whether the write worked.
pub fn update(data_dir: &str, change: impl FnOnce(&mut Settings)) -> bool {
    let _guard = lock(&FILES);
    let mut settings = Settings::load(data_dir);
    change(&mut settings);
    settings.save()
}

pub fn read(data_dir: &str) -> Settings {
    let _guard = lock(&FILES);
    Settings::load(data_dir)
}

pub fn now_unix() -> i64 {
    SystemTime::now().duration_since(UNIX_EPOCH).map(|d| d.as_secs() as i64).unwrap_or(0)
}

/// `YYYY-MM-DDTHH:MM:SSZ` for a Unix time.
pub fn iso_utc(unix: i64) -> String {
    let days = unix.div_euclid(86_400);
    let secs = unix.rem_euclid(86_400);
    // Civil date from days since 1970-01-01 (Howard Hinnant's algorithm).
    let z = days + 719_468;
    let era = z.div_euclid(146_097);
    let doe = z - era * 146_097;
    let yoe = (doe - doe / 1_460 + doe / 36_524 - doe / 146_096) / 365;
    let doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
    let mp = (5 * doy + 2) / 153;
    let day = doy - (153 * mp + 2) / 5 + 1;
    let month = if mp < 10 { mp + 3 } else { mp - 9 };
    let year = yoe + era * 400 + if month <= 2 { 1 } else { 0 };
    format!("{:04}-{:02}-{:02}T{:02}:{:02}:{:02}Z", year, month, day, secs / 3600, secs % 3600 / 60, secs % 60)
}

const WEEK_S: i64 = 7 * 86_400;

fn saved_list(data_dir: &str, file: &str) -> Vec<Json> {
    let text = std::fs::read_to_string(Path::new(data_dir).join(file)).unwrap_or_default();
    match Json::parse(&text) {
        Ok(Json::Array(items)) => items,
        _ => Vec::new(),
    }
}

fn write_saved_list(data_dir: &str, file: &str, items: Vec<Json>) -> bool {
    std::fs::create_dir_all(data_dir).is_ok() && std::fs::write(Path::new(data_dir).join(file), Json::Array(items).to_text()).is_ok()
}

/// A fresh id: the time in milliseconds, made unique within this process.
fn new_id(prefix: &str) -> String {
    static LAST: Mutex<u128> = Mutex::new(0);
    let mut last = lock(&LAST);
    let now = SystemTime::now().duration_since(UNIX_EPOCH).map(|d| d.as_millis()).unwrap_or(0);
    *last = (*last + 1).max(now);
    format!("{}-{}", prefix, *last)
}

const PLACES_FILE: &str = "saved-places.json";
const ROUTES_FILE: &str = "saved-routes.json";

fn place_json(p: &FfiSavedPlace) -> Json {
    obj(vec![
        ("id", p.id.clone().into()),
        ("name", p.name.clone().into()),
        ("lat", p.lat.into()),
        ("lon", p.lon.into()),
        ("kind", p.kind.clone().into()),
        ("created_at", p.created_at.clone().into()),
    ])
}

fn place_from(j: &Json) -> FfiSavedPlace {
    let text = |k: &str| j.text(k).unwrap_or("").to_string();
    FfiSavedPlace {
        id: text("id"),
        name: text("name"),
        lat: j.num("lat").unwrap_or(0.0),
        lon: j.num("lon").unwrap_or(0.0),
        kind: text("kind"),
        created_at: text("created_at"),
    }
}

fn route_json(r: &FfiSavedRoute) -> Json {
    obj(vec![
        ("id", r.id.clone().into()),
        ("start_name", r.start_name.clone().into()),
        ("end_name", r.end_name.clone().into()),
        ("profile", r.profile.clone().into()),
        ("created_at", r.created_at.clone().into()),
        ("start_lat", r.start_lat.into()),
        ("start_lon", r.start_lon.into()),
        ("end_lat", r.end_lat.into()),
        ("end_lon", r.end_lon.into()),
        ("last_break_lat", r.last_break_lat.into()),
        ("last_break_lon", r.last_break_lon.into()),
        ("summary_json", r.summary_json.clone().into()),
        ("via_json", r.via_json.clone().into()),
    ])
}

fn route_from(j: &Json) -> FfiSavedRoute {
    let text = |k: &str| j.text(k).unwrap_or("").to_string();
    let num = |k: &str| j.num(k).unwrap_or(0.0);
    FfiSavedRoute {
        id: text("id"),
        start_name: text("start_name"),
        end_name: text("end_name"),
        profile: text("profile"),
        created_at: text("created_at"),
        start_lat: num("start_lat"),
        start_lon: num("start_lon"),
        end_lat: num("end_lat"),
        end_lon: num("end_lon"),
        last_break_lat: j.num("last_break_lat"),
        last_break_lon: j.num("last_break_lon"),
        summary_json: text("summary_json"),
        via_json: text("via_json"),
    }
}

/// Applies `change` to the item with this id in a saved list; false when no item has it.
fn change_saved(data_dir: &str, file: &str, id: &str, change: impl FnOnce(&mut Vec<Json>, usize)) -> bool {
    let _guard = lock(&FILES);
    let mut items = saved_list(data_dir, file);
    match items.iter().position(|j| j.text("id") == Some(id)) {
        Some(index) => {
            change(&mut items, index);
            write_saved_list(data_dir, file, items)
        }
        None => false,
    }
}

macro_rules! bool_settings {
    ($($load:ident $save:ident $key:literal $default:expr;)*) => {
        export! {$(
            fn $load(data_dir: String) -> bool {
                read(&data_dir).get($key).unwrap_or($default)
            }

            fn $save(data_dir: String, value: bool) -> bool {
                update(&data_dir, |s| s.set($key, &value))
            }
        )*}
    };
}

bool_settings! {
    uniffi_navi_fn_func_load_avoid_ferries uniffi_navi_fn_func_save_avoid_ferries "avoid_ferries" false;
    uniffi_navi_fn_func_load_network_hut_member uniffi_navi_fn_func_save_network_hut_member "network_hut_member" false;
    uniffi_navi_fn_func_load_prefer_official_networks uniffi_navi_fn_func_save_prefer_official_networks "prefer_official_networks" false;
    uniffi_navi_fn_func_load_prefer_pilgrim_routes uniffi_navi_fn_func_save_prefer_pilgrim_routes "prefer_pilgrim_routes" false;
    uniffi_navi_fn_func_load_use_networked_cabins uniffi_navi_fn_func_save_use_networked_cabins "use_networked_cabins" false;
    uniffi_navi_fn_func_load_use_unlocked_cabins uniffi_navi_fn_func_save_use_unlocked_cabins "use_unlocked_cabins" false;
}

export! {
    fn uniffi_navi_fn_func_load_bike_capability(data_dir: String) -> String {
        read(&data_dir).get("bike_capability").unwrap_or_else(|| "standard".to_string())
    }

    fn uniffi_navi_fn_func_save_bike_capability(data_dir: String, capability: String) -> bool {
        update(&data_dir, |s| s.set("bike_capability", &capability))
    }

    fn uniffi_navi_fn_func_load_surface_routing_mode(data_dir: String) -> String {
        read(&data_dir).get("surface_routing_mode").unwrap_or_else(|| "balanced".to_string())
    }

    fn uniffi_navi_fn_func_save_surface_routing_mode(data_dir: String, mode: String) -> bool {
        update(&data_dir, |s| s.set("surface_routing_mode", &mode))
    }

    fn uniffi_navi_fn_func_load_car_rest_settings(data_dir: String) -> FfiCarRestSettings {
        FfiCarRestSettings::restore(car_rest_defaults(), &read(&data_dir), "car_rest")
    }

    fn uniffi_navi_fn_func_save_car_rest_settings(data_dir: String, settings: FfiCarRestSettings) -> bool {
        update(&data_dir, |s| settings.store(s, "car_rest"))
    }

    fn uniffi_navi_fn_func_load_truck_rest_settings(data_dir: String) -> FfiTruckRestSettings {
        FfiTruckRestSettings::restore(truck_rest_defaults(), &read(&data_dir), "truck_rest")
    }

    fn uniffi_navi_fn_func_save_truck_rest_settings(data_dir: String, settings: FfiTruckRestSettings) -> bool {
        update(&data_dir, |s| settings.store(s, "truck_rest"))
    }

    fn uniffi_navi_fn_func_set_truck_exceptional_extension_armed(data_dir: String, armed: bool) -> bool {
        update(&data_dir, |s| s.set("truck_rest.exceptional_extension_armed", &armed))
    }

    fn uniffi_navi_fn_func_load_vehicle_limits(data_dir: String) -> FfiVehicleLimits {
        FfiVehicleLimits::restore(FfiVehicleLimits::default(), &read(&data_dir), "vehicle_limits")
    }

    fn uniffi_navi_fn_func_save_vehicle_limits(data_dir: String, limits: FfiVehicleLimits) -> bool {
        update(&data_dir, |s| limits.store(s, "vehicle_limits"))
    }

    fn uniffi_navi_fn_func_load_ebike_config(data_dir: String) -> FfiEbikeConfig {
        FfiEbikeConfig::restore(FfiEbikeConfig::default(), &read(&data_dir), "ebike")
    }

    fn uniffi_navi_fn_func_save_ebike_config(data_dir: String, config: FfiEbikeConfig) -> bool {
        update(&data_dir, |s| config.store(s, "ebike"))
    }

    fn uniffi_navi_fn_func_load_ev_car_config(data_dir: String) -> FfiEvCarConfig {
        FfiEvCarConfig::restore(FfiEvCarConfig::default(), &read(&data_dir), "ev_car")
    }

    fn uniffi_navi_fn_func_save_ev_car_config(data_dir: String, config: FfiEvCarConfig) -> bool {
        update(&data_dir, |s| config.store(s, "ev_car"))
    }

    fn uniffi_navi_fn_func_load_fuel_config(data_dir: String) -> FfiFuelConfig {
        let defaults = FfiFuelConfig { tank_capacity_l: None, fuel_added_l: None, prefer_liters: true };
        FfiFuelConfig::restore(defaults, &read(&data_dir), "fuel")
    }

    fn uniffi_navi_fn_func_save_fuel_config(data_dir: String, config: FfiFuelConfig) -> bool {
        update(&data_dir, |s| config.store(s, "fuel"))
    }

    fn uniffi_navi_fn_func_load_profile_poi_radii(data_dir: String, profile: TravelProfile) -> FfiProfilePoiRadii {
        let prefix = format!("poi_radii.{}", profile.key());
        FfiProfilePoiRadii::restore(poi_radii_defaults(profile), &read(&data_dir), &prefix)
    }

    fn uniffi_navi_fn_func_save_profile_poi_radii(data_dir: String, profile: TravelProfile, settings: FfiProfilePoiRadii) -> bool {
        update(&data_dir, |s| settings.store(s, &format!("poi_radii.{}", profile.key())))
    }

    fn uniffi_navi_fn_func_set_osm_weekly_reminder(data_dir: String, enabled: bool) -> bool {
        update(&data_dir, |s| s.set("osm_weekly_reminder", &enabled))
    }

    /// Due when the reminder is on and the map data updates are checked for is a week old (its
    /// extract was fetched or last updated a week ago).
    fn uniffi_navi_fn_func_osm_weekly_reminder_due(data_dir: String) -> bool {
        let fetched = crate::downloads::update_region(&data_dir).filter(|(_, pbf)| pbf.is_file()).map(|(_, pbf)| crate::downloads::mtime_unix(&pbf));
        read(&data_dir).get("osm_weekly_reminder").unwrap_or(false) && fetched.map_or(false, |t| now_unix() - t >= WEEK_S)
    }

    fn uniffi_navi_fn_func_save_named_place(data_dir: String, name: String, lat: f64, lon: f64, kind: String) -> FfiSavedPlace {
        let place = FfiSavedPlace { id: new_id("place"), name, lat, lon, kind, created_at: iso_utc(now_unix()) };
        let _guard = lock(&FILES);
        let mut items = saved_list(&data_dir, PLACES_FILE);
        items.push(place_json(&place));
        if !write_saved_list(&data_dir, PLACES_FILE, items) {
            panic!("cannot write {} under {}", PLACES_FILE, data_dir);
        }
        place
    }

    fn uniffi_navi_fn_func_list_saved_places(data_dir: String) -> Vec<FfiSavedPlace> {
        let _guard = lock(&FILES);
        saved_list(&data_dir, PLACES_FILE).iter().map(place_from).collect()
    }

    fn uniffi_navi_fn_func_rename_saved_place(data_dir: String, id: String, name: String) -> bool {
        change_saved(&data_dir, PLACES_FILE, &id, |items, i| {
            let mut place = place_from(&items[i]);
            place.name = name;
            items[i] = place_json(&place);
        })
    }

    fn uniffi_navi_fn_func_delete_saved_place(data_dir: String, id: String) -> bool {
        change_saved(&data_dir, PLACES_FILE, &id, |items, i| {
            items.remove(i);
        })
    }

    fn uniffi_navi_fn_func_save_named_route(
        data_dir: String, start_lat: f64, start_lon: f64, start_name: String, end_lat: f64,
        end_lon: f64, end_name: String, via_json: String, profile: String, summary_json: String,
    ) -> FfiSavedRoute {
        let route = FfiSavedRoute {
            id: new_id("route"), start_name, end_name, profile, created_at: iso_utc(now_unix()),
            start_lat, start_lon, end_lat, end_lon, last_break_lat: None, last_break_lon: None,
            summary_json, via_json,
        };
        let _guard = lock(&FILES);
        let mut items = saved_list(&data_dir, ROUTES_FILE);
        items.push(route_json(&route));
        if !write_saved_list(&data_dir, ROUTES_FILE, items) {
            panic!("cannot write {} under {}", ROUTES_FILE, data_dir);
        }
        route
    }

    fn uniffi_navi_fn_func_list_saved_routes(data_dir: String) -> Vec<FfiSavedRoute> {
        let _guard = lock(&FILES);
        saved_list(&data_dir, ROUTES_FILE).iter().map(route_from).collect()
    }

    fn uniffi_navi_fn_func_delete_saved_route(data_dir: String, id: String) -> bool {
        change_saved(&data_dir, ROUTES_FILE, &id, |items, i| {
            items.remove(i);
        })
    }

    /// The saved route as GPX: its start, via points and end as the route, the polyline as
    /// the track.
    fn uniffi_navi_fn_func_export_saved_route_gpx(data_dir: String, route_id: String, route_polyline: String) -> String {
        let route = {
            let _guard = lock(&FILES);
            saved_list(&data_dir, ROUTES_FILE).iter().map(route_from).find(|r| r.id == route_id)
        };
        let route = route.unwrap_or_else(|| panic!("no saved route {}", route_id));
        let mut points = vec![Json::from(vec![route.start_lat, route.start_lon])];
        points.extend(crate::helpers::json_points(&route.via_json).into_iter().map(|p| Json::from(vec![p.0, p.1])));
        points.push(Json::from(vec![route.end_lat, route.end_lon]));
        let name = format!("{} - {}", route.start_name, route.end_name);
        crate::helpers::route_gpx(&name, &route.created_at, &Json::Array(points).to_text(), &route_polyline)
    }
}
