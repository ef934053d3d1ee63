//! Stand-in for the native library navi: the plugin host (camping, CAT radio, cluster HUD, IMU).
//!
//! The real core runs each plugin as a WASM guest. This stand-in checks and keeps each guest
//! the app installs (manifest JSON and module header, stored under the files directory) but
//! runs none: it does the plugins' plain work itself. The IMU computes the attitude from the
//! samples it reads back through the app's sensor platform; the cluster publishes the guidance
//! JSON to its sink (UDP, TCP or the USB queue); the CAT radio keeps the repeater list fetched
//! from the server under its data directory, picks the nearest repeaters and exchanges frames
//! with the radio through the app's byte pipe; camping suggests the camp sites of the installed
//! map data near the route the app handed it and keeps the spot chosen for tonight. What would
//! need a guest's own code (running a guest or a suggestion job) reports that no guest runtime is
//! available, in the form the Kotlin callers handle.

use std::io::{Read, Write};
use std::net::{TcpStream, ToSocketAddrs, UdpSocket};
use std::path::{Path, PathBuf};
use std::sync::Mutex;
use std::time::{Duration, Instant};

use crate::abi::{export, lock};
use crate::callbacks::{ForeignBytePipe, ForeignSensorPlatform};
use crate::json::{obj, Json};
use crate::types::*;

const NO_RUNTIME: &str = "no WASM guest runtime in the navi stand-in";

/// One plugin's host state: where it lives and whether the user turned it on. A guest counts as
/// installed while its files under `<filesDir>/plugins/<name>/` pass the install checks, so an
/// install survives a restart of the app.
struct Plugin {
    name: &'static str,
    enabled: bool,
    files_dir: Option<PathBuf>,
}

impl Plugin {
    fn new(name: &'static str) -> Plugin {
        Plugin { name, enabled: false, files_dir: None }
    }

    fn dir(&self) -> Option<PathBuf> {
        self.files_dir.as_ref().map(|d| d.join("plugins").join(self.name))
    }

    /// Checks the manifest and the module, then stores both as the app's installer expects them.
    fn install(&mut self, name: &str, manifest_json: &str, wasm: &[u8]) -> String {
        let dir = match self.dir() {
            Some(dir) => dir,
            None => return format!("FAIL: {} plugin is not configured", self.name),
        };
        if name != self.name {
            return format!("FAIL: no plugin slot named {}", name);
        }
        if let Err(e) = check_guest(self.name, manifest_json, wasm) {
            return format!("FAIL: {}", e);
        }
        let written = std::fs::create_dir_all(&dir)
            .and_then(|_| std::fs::write(dir.join("plugin.json"), manifest_json))
            .and_then(|_| std::fs::write(dir.join("plugin.wasm"), wasm));
        match written {
            Ok(()) => format!("OK: installed {} ({} bytes)", name, wasm.len()),
            Err(e) => format!("FAIL: {}: {}", dir.display(), e),
        }
    }

    fn installed(&self) -> bool {
        let dir = match self.dir() {
            Some(dir) => dir,
            None => return false,
        };
        let manifest = std::fs::read_to_string(dir.join("plugin.json")).unwrap_or_default();
        let wasm = std::fs::read(dir.join("plugin.wasm")).unwrap_or_default();
        check_guest(self.name, &manifest, &wasm).is_ok()
    }

    /// Why the plugin does not run now; None while it may.
    fn blocked(&self) -> Option<String> {
        if self.files_dir.is_none() {
            Some(format!("{} plugin is not configured", self.name))
        } else if !self.installed() {
            Some(format!("{} guest is not installed", self.name))
        } else if !self.enabled {
            Some(format!("{} plugin is disabled in settings", self.name))
        } else {
            None
        }
    }

    /// Turning on needs an installed guest; turning off always works.
    fn set_enabled(&mut self, enabled: bool) -> String {
        if enabled && !self.installed() {
            self.enabled = false;
            return format!("FAIL: {} guest is not installed", self.name);
        }
        self.enabled = enabled;
        format!("OK: {}", if enabled { "enabled" } else { "disabled" })
    }
}

/// The manifest must be a JSON object naming this plugin with a version; the module must start
/// with the WebAssembly magic and version 1.
fn check_guest(name: &str, manifest_json: &str, wasm: &[u8]) -> Result<(), String> {
    let manifest = Json::parse(manifest_json).map_err(|e| format!("manifest is not JSON: {}", e))?;
    if manifest.text("name") != Some(name) {
        return Err(format!("manifest does not name the plugin {}", name));
    }
    if manifest.get("version").map_or(true, |v| *v == Json::Null) {
        return Err("manifest has no version".to_string());
    }
    if wasm.len() < 8 || wasm[0..4] != *b"\0asm" || wasm[4..8] != [1, 0, 0, 0] {
        return Err("module is not WebAssembly version 1".to_string());
    }
    Ok(())
}

fn reason_text(plugin: &Plugin) -> String {
    plugin.blocked().unwrap_or_default()
}

// ---- IMU ----

/// The IMU's sensor kinds, as the app's platform asks Android for them.
const ACCELEROMETER: u32 = 1;
const GYROSCOPE: u32 = 2;
const MAGNETIC_FIELD: u32 = 3;
const GRAVITY: u32 = 4;
const LINEAR_ACCELERATION: u32 = 5;
const IMU_KINDS: [u32; 5] = [ACCELEROMETER, GYROSCOPE, MAGNETIC_FIELD, GRAVITY, LINEAR_ACCELERATION];
const IMU_PERIOD_US: u32 = 20_000;

/// Android sensor types (android.hardware.Sensor.TYPE_*) for each kind, best first.
fn android_sensor_types(kind_code: u32) -> Vec<i32> {
    match kind_code {
        ACCELEROMETER => vec![1],
        GYROSCOPE => vec![4],
        MAGNETIC_FIELD => vec![2],
        GRAVITY => vec![9],
        LINEAR_ACCELERATION => vec![10],
        _ => Vec::new(),
    }
}

struct Imu {
    plugin: Plugin,
    platform: Option<ForeignSensorPlatform>,
    /// Kinds the platform reported present, and those registered with it.
    present: Vec<u32>,
    registered: Vec<u32>,
    calibrate_requested: bool,
}

/// The level reference: the unit gravity vector when the user calibrated, and the date.
struct Calibration {
    level: [f64; 3],
    date: String,
}

fn calibration_file(plugin: &Plugin) -> Option<PathBuf> {
    plugin.dir().map(|d| d.join("calibration.json"))
}

fn load_calibration(plugin: &Plugin) -> Option<Calibration> {
    let text = std::fs::read_to_string(calibration_file(plugin)?).ok()?;
    let json = Json::parse(&text).ok()?;
    let level = json.get("level")?.as_array();
    if level.len() != 3 {
        return None;
    }
    Some(Calibration {
        level: [level[0].as_f64()?, level[1].as_f64()?, level[2].as_f64()?],
        date: json.text("date")?.to_string(),
    })
}

fn save_calibration(plugin: &Plugin, calibration: &Calibration) -> bool {
    let json = obj(vec![
        ("level", calibration.level.to_vec().into()),
        ("date", calibration.date.as_str().into()),
    ]);
    match calibration_file(plugin) {
        Some(file) => std::fs::write(file, json.to_text()).is_ok(),
        None => false,
    }
}

fn norm(v: [f64; 3]) -> f64 {
    (v[0] * v[0] + v[1] * v[1] + v[2] * v[2]).sqrt()
}

fn cross(a: [f64; 3], b: [f64; 3]) -> [f64; 3] {
    [a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]]
}

fn unit(v: [f64; 3]) -> Option<[f64; 3]> {
    let n = norm(v);
    if n > 1e-6 && n.is_finite() { Some([v[0] / n, v[1] / n, v[2] / n]) } else { None }
}

/// Pitch (top edge up is positive) and roll (right edge up is positive) of the device, in
/// degrees, from the gravity reaction it measures (pointing up).
fn pitch_roll(g: [f64; 3]) -> (f64, f64) {
    let pitch = g[1].atan2((g[0] * g[0] + g[2] * g[2]).sqrt()).to_degrees();
    let roll = g[0].atan2(g[2]).to_degrees();
    (pitch, roll)
}

/// Compass heading of the device's top edge (0 = magnetic north, clockwise), tilt-compensated
/// with gravity, as Android's rotation matrix gives it.
fn heading_deg(gravity: [f64; 3], magnetic: [f64; 3]) -> Option<f64> {
    let a = unit(gravity)?;
    let east = unit(cross(magnetic, a))?;
    let north = cross(a, east);
    let deg = east[1].atan2(north[1]).to_degrees();
    Some((deg + 360.0) % 360.0)
}

fn vector(sample: &Option<ImuSensorSample>) -> Option<[f64; 3]> {
    let values = &sample.as_ref()?.values;
    if values.len() < 3 {
        return None;
    }
    Some([values[0], values[1], values[2]])
}

impl Imu {
    /// Registers every present kind not registered yet.
    fn register_sensors(&mut self) -> Result<(), String> {
        let platform = match &self.platform {
            Some(p) => p,
            None => return Ok(()),
        };
        for kind in IMU_KINDS {
            if self.registered.contains(&kind) {
                continue;
            }
            if !platform.is_sensor_available(kind)? {
                continue;
            }
            if !self.present.contains(&kind) {
                self.present.push(kind);
            }
            if platform.register_sensor(kind, IMU_PERIOD_US)? {
                self.registered.push(kind);
            }
        }
        Ok(())
    }

    fn release_sensors(&mut self) {
        if let Some(platform) = &self.platform {
            for kind in std::mem::take(&mut self.registered) {
                let _ = platform.unregister_sensor(kind);
            }
        }
    }

    fn sample(&self, kind: u32) -> Result<Option<ImuSensorSample>, String> {
        match &self.platform {
            Some(p) if self.registered.contains(&kind) => p.latest_sensor_sample(kind),
            _ => Ok(None),
        }
    }

    /// One tick: the readout the app parses (status, attitude, sensors present).
    fn readout(&mut self) -> Result<Json, String> {
        self.register_sensors()?;
        let gravity = vector(&self.sample(GRAVITY)?).or(vector(&self.sample(ACCELEROMETER)?));
        let magnetic = vector(&self.sample(MAGNETIC_FIELD)?);
        let gyro = vector(&self.sample(GYROSCOPE)?);
        let mut calibration = load_calibration(&self.plugin);
        if self.calibrate_requested {
            if let Some(level) = gravity.and_then(unit) {
                let date = crate::settings::iso_utc(crate::settings::now_unix())[0..10].to_string();
                let fresh = Calibration { level, date };
                if !save_calibration(&self.plugin, &fresh) {
                    return Err("could not store the calibration".to_string());
                }
                calibration = Some(fresh);
                self.calibrate_requested = false;
            }
        }
        let has_gravity = self.present.contains(&GRAVITY) || self.present.contains(&ACCELEROMETER);
        let (status, status_text) = match (has_gravity, gravity, &calibration) {
            (false, _, _) => ("no_sensor", "No accelerometer or gravity sensor"),
            (true, None, _) => ("collecting", "Collecting sensor data…"),
            (true, Some(_), None) => ("uncalibrated", "Not calibrated"),
            (true, Some(_), Some(_)) => ("calibrated", "Calibrated"),
        };
        let mut pitch = None;
        let mut roll = None;
        let mut tilt = None;
        if let Some(g) = gravity.and_then(unit) {
            let (mut p, mut r) = pitch_roll(g);
            let mut t = g[2].clamp(-1.0, 1.0).acos().to_degrees();
            if let Some(c) = &calibration {
                // Relative to the level the user calibrated on.
                let (p0, r0) = pitch_roll(c.level);
                p -= p0;
                r -= r0;
                let dot = g[0] * c.level[0] + g[1] * c.level[1] + g[2] * c.level[2];
                t = dot.clamp(-1.0, 1.0).acos().to_degrees();
            }
            pitch = Some(p);
            roll = Some(r);
            tilt = Some(t);
        }
        let heading = match (gravity, magnetic) {
            (Some(g), Some(m)) => heading_deg(g, m),
            _ => None,
        };
        // Rotation about the device's z axis, counter-clockwise positive, in degrees a second.
        let yaw_rate = gyro.map(|w| w[2].to_degrees());
        let notice = if calibration.is_none() && gravity.is_some() {
            Json::from(obj(vec![("text", "Calibrate on a level surface to measure pitch and roll from level.".into())]))
        } else {
            Json::Null
        };
        Ok(obj(vec![
            ("status", status.into()),
            ("status_text", status_text.into()),
            ("notice", notice),
            ("calibrated", calibration.is_some().into()),
            ("calibrated_date", calibration.as_ref().map(|c| c.date.clone()).into()),
            ("pitch_deg", pitch.into()),
            ("roll_deg", roll.into()),
            ("tilt_deg", tilt.into()),
            ("heading_deg", heading.into()),
            ("yaw_rate_dps", yaw_rate.into()),
            (
                "sensors",
                obj(vec![
                    ("gravity", self.present.contains(&GRAVITY).into()),
                    ("accelerometer", self.present.contains(&ACCELEROMETER).into()),
                    ("gyroscope", self.present.contains(&GYROSCOPE).into()),
                    ("linear_acceleration", self.present.contains(&LINEAR_ACCELERATION).into()),
                    ("magnetic_field", self.present.contains(&MAGNETIC_FIELD).into()),
                ]),
            ),
        ]))
    }
}

// ---- cluster ----

struct Cluster {
    plugin: Plugin,
    sink: ClusterSinkKindFfi,
    endpoints: ClusterEndpointsFfi,
    guidance_json: Option<String>,
    last_publish_json: Option<String>,
    usb_lines: Vec<String>,
    udp: Option<UdpSocket>,
    tcp: Option<TcpStream>,
}

/// USB lines kept for the app to drain; older ones are dropped first.
const USB_QUEUE_MAX: usize = 256;

impl Cluster {
    /// Sends one guidance line to the configured sink.
    fn publish(&mut self, line: &str) -> Result<(), String> {
        match self.sink {
            ClusterSinkKindFfi::Log => {
                eprintln!("navi cluster: {}", line);
                Ok(())
            }
            ClusterSinkKindFfi::UsbNdjson => {
                self.usb_lines.push(line.to_string());
                if self.usb_lines.len() > USB_QUEUE_MAX {
                    let excess = self.usb_lines.len() - USB_QUEUE_MAX;
                    self.usb_lines.drain(0..excess);
                }
                Ok(())
            }
            ClusterSinkKindFfi::JsonUdp => {
                let target = (self.endpoints.json_udp_host.as_str(), self.endpoints.json_udp_port as u16);
                if self.udp.is_none() {
                    self.udp = Some(UdpSocket::bind("0.0.0.0:0").map_err(|e| format!("UDP socket: {}", e))?);
                }
                let socket = self.udp.as_ref().unwrap();
                socket
                    .send_to(line.as_bytes(), target)
                    .map(|_| ())
                    .map_err(|e| format!("UDP {}:{}: {}", target.0, target.1, e))
            }
            ClusterSinkKindFfi::Kuksa => {
                let host = self.endpoints.kuksa_host.clone();
                let port = self.endpoints.kuksa_port as u16;
                if self.tcp.is_none() {
                    let addr = (host.as_str(), port)
                        .to_socket_addrs()
                        .ok()
                        .and_then(|mut a| a.next())
                        .ok_or_else(|| format!("KUKSA bridge {}:{}: unknown host", host, port))?;
                    let stream = TcpStream::connect_timeout(&addr, Duration::from_millis(300))
                        .map_err(|e| format!("KUKSA bridge {}:{}: {}", host, port, e))?;
                    self.tcp = Some(stream);
                }
                let written = self.tcp.as_mut().unwrap().write_all(format!("{}\n", line).as_bytes());
                written.map_err(|e| {
                    self.tcp = None;
                    format!("KUKSA bridge {}:{}: {}", host, port, e)
                })
            }
        }
    }
}

// ---- CAT (radio) ----

struct Cat {
    plugin: Plugin,
    data_dir: Option<PathBuf>,
    timezone: String,
    time_scale: f64,
    position: Option<(f64, f64)>,
    pipe: Option<(u8, ForeignBytePipe)>,
    model: String,
    follow_network_id: String,
    nearby: Vec<Json>,
    tuned: Option<String>,
    program_seq: u64,
    program_failure: Option<Json>,
    bytes_received: u64,
    ticks: u64,
    last_error: Option<String>,
}

/// Repeaters within this distance count as nearby; the nearest ones are kept.
const NEARBY_KM: f64 = 150.0;
const NEARBY_MAX: usize = 24;
const RADIO_REPLY_MS: u32 = 1500;
const PROGRAM_ATTEMPTS: u32 = 3;

/// The stand-in's own commands to the radio, each a GAIA frame (FF 01 flags length, then a
/// 4-byte command header and the payload, as the app's RFCOMM transport frames them). A reply
/// carries the command with its top bit set.
const CMD_IDENTIFY: u16 = 0x0001;
const CMD_PROGRAM_CHANNEL: u16 = 0x0002;

fn gaia_frame(command: u16, payload: &[u8]) -> Vec<u8> {
    let mut frame = vec![0xFF, 0x01, 0x00, payload.len() as u8, 0x00, 0x00];
    frame.extend_from_slice(&command.to_be_bytes());
    frame.extend_from_slice(payload);
    frame
}

/// The first complete frame in `bytes`: (command, payload).
fn gaia_parse(bytes: &[u8]) -> Option<(u16, Vec<u8>)> {
    let start = bytes.windows(2).position(|w| w == [0xFF, 0x01])?;
    let frame = &bytes[start..];
    if frame.len() < 8 {
        return None;
    }
    let length = frame[3] as usize;
    if frame.len() < 8 + length {
        return None;
    }
    Some((u16::from_be_bytes([frame[6], frame[7]]), frame[8..8 + length].to_vec()))
}

/// Sends a command and waits for its reply.
fn radio_exchange(pipe: &ForeignBytePipe, command: u16, payload: &[u8], received: &mut u64) -> Result<Vec<u8>, String> {
    pipe.write_bytes(&gaia_frame(command, payload))?;
    let deadline = Instant::now() + Duration::from_millis(RADIO_REPLY_MS as u64);
    let mut bytes = Vec::new();
    while Instant::now() < deadline {
        let chunk = pipe.read_bytes(200)?;
        *received += chunk.len() as u64;
        bytes.extend_from_slice(&chunk);
        if let Some((reply, data)) = gaia_parse(&bytes) {
            if reply == command | 0x8000 {
                return Ok(data);
            }
            bytes.clear();
        }
    }
    Err("no reply from the radio".to_string())
}

fn repeater_file(data_dir: &Path) -> PathBuf {
    data_dir.join("cat").join("repeaters.json")
}

fn load_repeaters(data_dir: &Option<PathBuf>) -> Vec<Json> {
    let text = match data_dir {
        Some(dir) => std::fs::read_to_string(repeater_file(dir)).unwrap_or_default(),
        None => String::new(),
    };
    Json::parse(&text).map(|j| j.as_array().to_vec()).unwrap_or_default()
}

/// Keeps the entries with a callsign, a position and an output frequency.
fn valid_repeaters(list: &Json) -> Vec<Json> {
    let items = match list.get("repeaters") {
        Some(inner) => inner.as_array(),
        None => list.as_array(),
    };
    items
        .iter()
        .filter(|r| r.text("callsign").map_or(false, |c| !c.trim().is_empty()))
        .filter(|r| r.lat_lon().is_some() && r.num("freq_out_mhz").is_some())
        .cloned()
        .collect()
}

/// The nearby repeaters, nearest first, each with its `distance_km`.
fn nearest_repeaters(repeaters: &[Json], lat: f64, lon: f64) -> Vec<Json> {
    let mut found: Vec<(f64, Json)> = repeaters
        .iter()
        .filter_map(|r| {
            let (rlat, rlon) = r.lat_lon()?;
            let km = crate::geo::haversine_km(lat, lon, rlat, rlon);
            if km > NEARBY_KM {
                return None;
            }
            let mut entry = r.clone();
            if let Json::Object(fields) = &mut entry {
                fields.retain(|(k, _)| k != "distance_km");
                fields.push(("distance_km".to_string(), Json::Number((km * 10.0).round() / 10.0)));
            }
            Some((km, entry))
        })
        .collect();
    found.sort_by(|a, b| a.0.partial_cmp(&b.0).unwrap_or(std::cmp::Ordering::Equal));
    found.into_iter().take(NEARBY_MAX).map(|(_, r)| r).collect()
}

/// The URL of the repeater list on the server the app's JSON names. The stand-in speaks plain
/// HTTP only: an `http://` base is fetched from as it is; any other server is reached at
/// `NAVI_SERVER_BASE`, keeping only the path of the named base.
fn repeater_list_url(base: &str) -> String {
    if base.starts_with("http://") {
        return format!("{}/repeaters.json", base.trim_end_matches('/'));
    }
    let rest = base.split("://").nth(1).unwrap_or(base);
    let path = rest.split_once('/').map(|(_, p)| p).unwrap_or("").trim_matches('/');
    if path.is_empty() {
        crate::config::server_url("repeaters.json")
    } else {
        crate::config::server_url(&format!("{}/repeaters.json", path))
    }
}

/// A plain HTTP/1.0 GET of an `http://` URL; the body of a 200 answer.
fn http_get(url: &str) -> Result<String, String> {
    let rest = url.strip_prefix("http://").ok_or_else(|| format!("{}: only http:// is served", url))?;
    let (authority, path) = match rest.split_once('/') {
        Some((a, p)) => (a, format!("/{}", p)),
        None => (rest, "/".to_string()),
    };
    let address = if authority.contains(':') { authority.to_string() } else { format!("{}:80", authority) };
    let addr = address
        .to_socket_addrs()
        .ok()
        .and_then(|mut a| a.next())
        .ok_or_else(|| format!("{}: unknown host", url))?;
    let mut stream = TcpStream::connect_timeout(&addr, Duration::from_secs(5)).map_err(|e| format!("{}: {}", url, e))?;
    let _ = stream.set_read_timeout(Some(Duration::from_secs(15)));
    let request = format!("GET {} HTTP/1.0\r\nHost: {}\r\nConnection: close\r\n\r\n", path, authority);
    stream.write_all(request.as_bytes()).map_err(|e| format!("{}: {}", url, e))?;
    let mut answer = Vec::new();
    stream.read_to_end(&mut answer).map_err(|e| format!("{}: {}", url, e))?;
    let answer = String::from_utf8_lossy(&answer).into_owned();
    let (head, body) = answer.split_once("\r\n\r\n").ok_or_else(|| format!("{}: no HTTP answer", url))?;
    let status = head.split_whitespace().nth(1).unwrap_or("");
    if status != "200" {
        return Err(format!("{}: HTTP {}", url, status));
    }
    Ok(body.to_string())
}

/// The first number in `text` that reads as a frequency in MHz (28–1300).
fn frequency_mhz(text: &str) -> Option<f64> {
    text.split(|c: char| !(c.is_ascii_digit() || c == '.'))
        .filter_map(|t| t.parse::<f64>().ok())
        .find(|f| (28.0..=1300.0).contains(f) && f.fract() != 0.0)
}

/// Repeaters of a KML export: each placemark's name (call sign first, then anything), its point,
/// and the output frequency and mode read from its name or description.
fn kml_repeaters(text: &str, source: &str) -> Vec<Json> {
    let mut out = Vec::new();
    let (mut name, mut description, mut coordinates) = (String::new(), String::new(), String::new());
    let mut field = "";
    for event in crate::xml::Reader::new(text) {
        match event {
            crate::xml::Event::Start { name: tag, .. } => match tag.rsplit(':').next().unwrap_or(tag) {
                "Placemark" => {
                    name.clear();
                    description.clear();
                    coordinates.clear();
                }
                "name" => field = "name",
                "description" => field = "description",
                "coordinates" => field = "coordinates",
                _ => {}
            },
            crate::xml::Event::Text(t) => match field {
                "name" => name.push_str(&t),
                "description" => description.push_str(&t),
                "coordinates" => coordinates.push_str(&t),
                _ => {}
            },
            crate::xml::Event::End { name: tag } => {
                field = "";
                if tag.rsplit(':').next().unwrap_or(tag) != "Placemark" {
                    continue;
                }
                let callsign = name.split_whitespace().next().unwrap_or("").to_string();
                let mut point = coordinates.trim().split(',').map(|v| v.trim().parse::<f64>().ok());
                let (lon, lat) = (point.next().flatten(), point.next().flatten());
                let text = format!("{} {}", name, description);
                let freq = frequency_mhz(&text);
                if let (false, Some(lat), Some(lon), Some(freq)) = (callsign.is_empty(), lat, lon, freq) {
                    let upper = text.to_uppercase();
                    let modulation = ["DMR", "D-STAR", "C4FM"].iter().find(|m| upper.contains(*m)).copied().unwrap_or("FM");
                    out.push(obj(vec![
                        ("callsign", callsign.into()),
                        ("lat", lat.into()),
                        ("lon", lon.into()),
                        ("freq_out_mhz", freq.into()),
                        ("modulation", modulation.into()),
                        ("source", source.into()),
                    ]));
                }
            }
        }
    }
    out
}

fn from_kml(repeater: &Json) -> bool {
    repeater.text("source").map_or(false, |s| s.to_lowercase().ends_with(".kml"))
}

/// Every repeater in the KML files of the drop folder, and how many files held any.
fn drop_folder_repeaters(dir: &str) -> (Vec<Json>, usize) {
    let mut files: Vec<PathBuf> = std::fs::read_dir(dir)
        .map(|entries| entries.filter_map(|e| e.ok()).map(|e| e.path()).collect())
        .unwrap_or_default();
    files.sort();
    let mut all = Vec::new();
    let mut used = 0;
    for file in files.iter().filter(|f| f.extension().map_or(false, |e| e.eq_ignore_ascii_case("kml"))) {
        let text = std::fs::read_to_string(file).unwrap_or_default();
        let source = file.file_name().map(|n| n.to_string_lossy().into_owned()).unwrap_or_default();
        let found = kml_repeaters(&text, &source);
        if !found.is_empty() {
            used += 1;
        }
        all.extend(found);
    }
    (all, used)
}

impl Cat {
    fn status(&self) -> Json {
        let repeaters = load_repeaters(&self.data_dir).len();
        obj(vec![
            ("enabled", self.plugin.enabled.into()),
            ("connected", self.pipe.is_some().into()),
            ("link", if self.pipe.is_some() { "benshi_rfcomm" } else { "" }.into()),
            ("model", self.model.as_str().into()),
            ("scratch_channel", self.pipe.as_ref().map(|(ch, _)| *ch as u32).into()),
            ("time_scale", self.time_scale.into()),
            ("timezone", self.timezone.as_str().into()),
            ("lat", self.position.map(|p| p.0).into()),
            ("lon", self.position.map(|p| p.1).into()),
            ("follow_network_id", self.follow_network_id.as_str().into()),
            ("repeater_count", repeaters.into()),
            ("nearby", Json::Array(self.nearby.clone())),
            ("nearest", self.nearby.first().and_then(|r| r.text("callsign")).map(str::to_string).into()),
            ("tuned", self.tuned.clone().into()),
            ("program_failure", self.program_failure.clone().unwrap_or(Json::Null)),
            ("bytes_received", self.bytes_received.into()),
            ("ticks", self.ticks.into()),
            ("last_error", self.last_error.clone().into()),
        ])
    }

    /// The repeater to tune now: the nearest of the followed network, else the nearest one.
    fn target(&self) -> Option<Json> {
        let follow = self.follow_network_id.trim();
        let of_network = self.nearby.iter().find(|r| !follow.is_empty() && r.text("network_id") == Some(follow));
        of_network.or(self.nearby.first()).cloned()
    }

    /// Programs the scratch channel with the target repeater's frequency when it changed.
    fn tick(&mut self) -> String {
        self.ticks += 1;
        if let Some(reason) = self.plugin.blocked() {
            return format!("FAIL: {}", reason);
        }
        let target = match self.target() {
            Some(t) => t,
            None => return "OK: no repeater nearby".to_string(),
        };
        let callsign = target.text("callsign").unwrap_or("").to_string();
        if self.tuned.as_deref() == Some(callsign.as_str()) {
            return format!("OK: tuned to {}", callsign);
        }
        let freq_mhz = target.num("freq_out_mhz").unwrap_or(0.0);
        let (channel, pipe) = match &self.pipe {
            Some(p) => p,
            None => return format!("OK: nearest {} ({:.4} MHz), no radio connected", callsign, freq_mhz),
        };
        let mut payload = vec![*channel];
        payload.extend_from_slice(&((freq_mhz * 1e6).round() as u32).to_be_bytes());
        let mut received = 0;
        let mut result = Err(String::new());
        let mut attempts = 0;
        while attempts < PROGRAM_ATTEMPTS && result.is_err() {
            attempts += 1;
            result = radio_exchange(pipe, CMD_PROGRAM_CHANNEL, &payload, &mut received);
        }
        self.bytes_received += received;
        match result {
            Ok(_) => {
                self.tuned = Some(callsign.clone());
                self.program_failure = None;
                format!("OK: programmed {} {:.4} MHz on channel {}", callsign, freq_mhz, channel)
            }
            Err(e) => {
                self.program_seq += 1;
                self.program_failure = Some(obj(vec![
                    ("seq", self.program_seq.into()),
                    ("callsign", callsign.as_str().into()),
                    ("freq_mhz", freq_mhz.into()),
                    ("attempts", attempts.into()),
                ]));
                self.last_error = Some(e.clone());
                format!("FAIL: {} {:.4} MHz: {}", callsign, freq_mhz, e)
            }
        }
    }
}

// ---- camping ----

struct Camping {
    plugin: Plugin,
    data_dir: Option<PathBuf>,
    timezone: String,
    clock_override: Option<(i32, u32, u32)>,
    residency_country: String,
    pack_dirs_json: String,
    nav_context_json: String,
    /// The spot chosen with Camp here tonight, and the day it was chosen on.
    camped: Option<(f64, f64, (i32, u32, u32))>,
}

static CAMPING: Mutex<Option<Camping>> = Mutex::new(None);
static CAT: Mutex<Option<Cat>> = Mutex::new(None);
static CLUSTER: Mutex<Option<Cluster>> = Mutex::new(None);
static IMU: Mutex<Option<Imu>> = Mutex::new(None);

fn camping<T>(f: impl FnOnce(&mut Camping) -> T) -> T {
    f(lock(&CAMPING).get_or_insert_with(|| Camping {
        plugin: Plugin::new("camping"),
        data_dir: None,
        timezone: String::new(),
        clock_override: None,
        residency_country: String::new(),
        pack_dirs_json: String::new(),
        nav_context_json: String::new(),
        camped: None,
    }))
}

fn cat<T>(f: impl FnOnce(&mut Cat) -> T) -> T {
    f(lock(&CAT).get_or_insert_with(|| Cat {
        plugin: Plugin::new("cat"),
        data_dir: None,
        timezone: String::new(),
        time_scale: 1.0,
        position: None,
        pipe: None,
        model: String::new(),
        follow_network_id: String::new(),
        nearby: Vec::new(),
        tuned: None,
        program_seq: 0,
        program_failure: None,
        bytes_received: 0,
        ticks: 0,
        last_error: None,
    }))
}

fn cluster<T>(f: impl FnOnce(&mut Cluster) -> T) -> T {
    let (host, _) = crate::config::server_host_port();
    f(lock(&CLUSTER).get_or_insert_with(|| Cluster {
        plugin: Plugin::new("instrument-cluster"),
        sink: ClusterSinkKindFfi::Log,
        endpoints: ClusterEndpointsFfi { json_udp_host: host.clone(), json_udp_port: 8765, kuksa_host: host, kuksa_port: 55556 },
        guidance_json: None,
        last_publish_json: None,
        usb_lines: Vec::new(),
        udp: None,
        tcp: None,
    }))
}

fn imu<T>(f: impl FnOnce(&mut Imu) -> T) -> T {
    f(lock(&IMU).get_or_insert_with(|| Imu {
        plugin: Plugin::new("imu"),
        platform: None,
        present: Vec::new(),
        registered: Vec::new(),
        calibrate_requested: false,
    }))
}

fn camping_unavailable(started: Instant) -> CampingCallResult {
    let (kind, message) = match camping(|c| c.plugin.blocked()) {
        Some(reason) => (CampingCallKind::Disabled, reason),
        None => (CampingCallKind::Unavailable, NO_RUNTIME.to_string()),
    };
    CampingCallResult {
        kind,
        message,
        elapsed_ms: started.elapsed().as_millis() as u64,
        result_json: None,
        peak_guest_memory_bytes: 0,
    }
}

fn camping_answer(started: Instant, kind: CampingCallKind, message: String, result_json: Option<String>) -> CampingCallResult {
    CampingCallResult { kind, message, elapsed_ms: started.elapsed().as_millis() as u64, result_json, peak_guest_memory_bytes: 0 }
}

/// Today as (year, month, day): the clock override, else the date in UTC.
fn camping_today(c: &Camping) -> (i32, u32, u32) {
    c.clock_override.unwrap_or_else(|| {
        let iso = crate::settings::iso_utc(crate::settings::now_unix());
        (iso[0..4].parse().unwrap_or(1970), iso[5..7].parse().unwrap_or(1), iso[8..10].parse().unwrap_or(1))
    })
}

/// How far from the route a camp site is suggested: a short drive off it, or a walk from it.
const CAMP_VEHICLE_KM: f64 = 5.0;
const CAMP_ON_FOOT_KM: f64 = 2.0;

/// The camp and caravan sites of the map files (`*.osm.pbf`, `*.mwm`) under the pack
/// directories (a JSON array of paths), once each: (id, lat, lon, tags). A way's position is the
/// mean of its nodes.
fn camp_sites(pack_dirs_json: &str) -> Vec<(String, f64, f64, crate::osm::Tags)> {
    let mut dirs: Vec<PathBuf> = Json::parse(pack_dirs_json).map(|j| j.as_array().iter().filter_map(|d| d.as_str().map(PathBuf::from)).collect()).unwrap_or_default();
    let mut sites: Vec<(String, f64, f64, crate::osm::Tags)> = Vec::new();
    let is_camp = |tags: &crate::osm::Tags| matches!(crate::osm::tag(tags, "tourism"), Some("camp_site") | Some("caravan_site"));
    while let Some(dir) = dirs.pop() {
        for path in std::fs::read_dir(&dir).into_iter().flatten().flatten().map(|e| e.path()) {
            let name = path.to_string_lossy().to_string();
            if path.is_dir() {
                dirs.push(path);
                continue;
            }
            let map = match (name.ends_with(".osm.pbf") || name.ends_with(".mwm")).then(|| crate::router::load_map(&name)) {
                Some(Ok(map)) => map,
                _ => continue,
            };
            for n in map.nodes.iter().filter(|n| is_camp(&n.tags)) {
                sites.push((format!("node/{}", n.id), n.lat, n.lon, n.tags.clone()));
            }
            for w in map.ways.iter().filter(|w| is_camp(&w.tags)) {
                let points = map.way_points(w);
                let k = points.len() as f64;
                if k > 0.0 {
                    sites.push((format!("way/{}", w.id), points.iter().map(|p| p.0).sum::<f64>() / k, points.iter().map(|p| p.1).sum::<f64>() / k, w.tags.clone()));
                }
            }
        }
    }
    let mut seen = std::collections::HashSet::new();
    sites.retain(|site| seen.insert(site.0.clone()));
    sites
}

/// The sheet's sections for the route of the nav context: "vehicle" (caravan sites and camp sites
/// a vehicle reaches) within [CAMP_VEHICLE_KM] of the route and "on_foot" (backcountry camp sites)
/// within [CAMP_ON_FOOT_KM], nearest first, at most `max` cards each. A site's tier goes from A to
/// D with the amenities it lacks (toilets, drinking water, shower).
fn camping_suggestions(c: &Camping, max: usize) -> Result<String, String> {
    let context = Json::parse(&c.nav_context_json).unwrap_or(Json::Null);
    let route: Vec<(f64, f64)> = context.get("waypoints").map(|w| w.as_array().iter().filter_map(Json::lat_lon).collect()).unwrap_or_default();
    if route.len() < 2 {
        return Err("no route to suggest camp sites along: plan a route first".to_string());
    }
    let tonight = c.camped.filter(|spot| spot.2 == camping_today(c));
    // Per section: its name, corridor, cards with their distance, sites accepted and rejected.
    let mut sections = vec![("vehicle", CAMP_VEHICLE_KM, Vec::new(), 0u32, 0u32), ("on_foot", CAMP_ON_FOOT_KM, Vec::new(), 0, 0)];
    for (id, lat, lon, tags) in camp_sites(&c.pack_dirs_json) {
        let section = &mut sections[if crate::osm::tag(&tags, "backcountry") == Some("yes") { 1 } else { 0 }];
        let km = route.windows(2).map(|ab| crate::geo::point_segment_m(lat, lon, ab[0], ab[1]).0).fold(f64::INFINITY, f64::min) / 1000.0;
        if km > section.1 {
            section.4 += 1;
            continue;
        }
        section.3 += 1;
        let amenities = ["toilets", "drinking_water", "shower"].iter().filter(|k| crate::osm::tag(&tags, k).map_or(false, |v| v != "no")).count();
        section.2.push((km, obj(vec![
            ("id", id.into()),
            ("name", crate::osm::tag(&tags, "name").unwrap_or("Camp site").into()),
            ("lat", lat.into()),
            ("lon", lon.into()),
            ("tier", ["D", "C", "B", "A"][amenities].into()),
            ("distance_km", km.into()),
            ("camped_tonight", tonight.map_or(false, |t| t.0 == lat && t.1 == lon).into()),
        ])));
    }
    let sections = sections.into_iter().map(|(name, _, mut cards, accepted, rejected)| {
        cards.sort_by(|a, b| a.0.total_cmp(&b.0));
        let cards = Json::Array(cards.into_iter().take(max).map(|card| card.1).collect());
        (name, obj(vec![("cards", cards), ("seeds_considered", (accepted + rejected).into()), ("probes_accepted", accepted.into()), ("probes_rejected", rejected.into())]))
    });
    Ok(obj(sections.collect()).to_text())
}

export! {
    // ---- camping ----

    fn uniffi_navi_fn_func_camping_plugin_configure(files_dir: String, data_dir: String, timezone: String) -> () {
        camping(|c| {
            c.plugin.files_dir = Some(PathBuf::from(files_dir));
            c.data_dir = Some(PathBuf::from(data_dir));
            c.timezone = timezone;
        })
    }

    fn uniffi_navi_fn_func_camping_plugin_install_guest(name: String, manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        camping(|c| c.plugin.install(&name, &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_camping_plugin_set_enabled(enabled: bool) -> String {
        camping(|c| c.plugin.set_enabled(enabled))
    }

    fn uniffi_navi_fn_func_camping_plugin_is_enabled() -> bool {
        camping(|c| c.plugin.enabled)
    }

    /// Empty while the plugin may run; otherwise why it does not.
    fn uniffi_navi_fn_func_camping_plugin_session_disabled_reason() -> String {
        camping(|c| reason_text(&c.plugin))
    }

    fn uniffi_navi_fn_func_camping_plugin_evaluation_backend() -> String {
        "none".to_string()
    }

    fn uniffi_navi_fn_func_camping_plugin_capability_sources_json() -> String {
        let installed = camping(|c| c.plugin.installed());
        obj(vec![("guests", if installed { vec!["camping"] } else { Vec::new() }.into()), ("backend", "none".into())]).to_text()
    }

    fn uniffi_navi_fn_func_camping_plugin_set_timezone(timezone: String) -> () {
        camping(|c| c.timezone = timezone)
    }

    fn uniffi_navi_fn_func_camping_plugin_set_clock_ymd(year: i32, month: u32, day: u32) -> () {
        camping(|c| c.clock_override = Some((year, month, day)))
    }

    fn uniffi_navi_fn_func_camping_plugin_clear_clock_override() -> () {
        camping(|c| c.clock_override = None)
    }

    fn uniffi_navi_fn_func_camping_plugin_peek_clock() -> CampingClockSnapshot {
        let now = crate::settings::now_unix();
        let ((year, month, day), timezone) = camping(|c| (camping_today(c), c.timezone.clone()));
        CampingClockSnapshot { year, month, day, timezone, unix_secs: now }
    }

    fn uniffi_navi_fn_func_camping_plugin_set_residency_country(iso: String) -> String {
        camping(|c| c.residency_country = iso.trim().to_uppercase());
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_camping_plugin_set_pack_dirs(pack_dirs_json: String) -> String {
        camping(|c| c.pack_dirs_json = pack_dirs_json);
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_camping_plugin_set_nav_context(
        waypoints_json: String, dest_lat: Option<f64>, dest_lon: Option<f64>, profile: Option<TravelProfile>,
        professional_driver: bool,
    ) -> String {
        let context = obj(vec![
            ("waypoints", Json::parse(&waypoints_json).unwrap_or(Json::Null)),
            ("dest_lat", dest_lat.into()),
            ("dest_lon", dest_lon.into()),
            ("profile", profile.map(|p| p.key()).into()),
            ("professional_driver", professional_driver.into()),
        ]);
        camping(|c| c.nav_context_json = context.to_text());
        "OK".to_string()
    }

    /// Tonight's spot: it takes the place of any other chosen today.
    fn uniffi_navi_fn_func_camping_plugin_camp_here_tonight(lat: f64, lon: f64, country_iso: Option<String>, subdivision_iso: Option<String>) -> CampingCallResult {
        let _ = (country_iso, subdivision_iso);
        let started = Instant::now();
        if camping(|c| c.plugin.blocked()).is_some() {
            return camping_unavailable(started);
        }
        camping(|c| c.camped = Some((lat, lon, camping_today(c))));
        camping_answer(started, CampingCallKind::Ok, format!("camping at {:.5},{:.5} tonight", lat, lon), None)
    }

    fn uniffi_navi_fn_func_camping_plugin_undo_camp_here_tonight(lat: f64, lon: f64, country_iso: Option<String>, subdivision_iso: Option<String>) -> CampingCallResult {
        let _ = (country_iso, subdivision_iso);
        let started = Instant::now();
        if camping(|c| c.plugin.blocked()).is_some() {
            return camping_unavailable(started);
        }
        let undone = camping(|c| {
            let tonight = c.camped.map_or(false, |spot| spot.0 == lat && spot.1 == lon && spot.2 == camping_today(c));
            if tonight {
                c.camped = None;
            }
            tonight
        });
        match undone {
            true => camping_answer(started, CampingCallKind::Ok, format!("not camping at {:.5},{:.5} tonight", lat, lon), None),
            false => camping_answer(started, CampingCallKind::Error, format!("{:.5},{:.5} is not tonight's spot", lat, lon), None),
        }
    }

    fn uniffi_navi_fn_func_camping_plugin_run_isolation_guest(name: String) -> CampingCallResult {
        let _ = name;
        camping_unavailable(Instant::now())
    }

    fn uniffi_navi_fn_func_camping_plugin_run_suggest(job_json: String, timezone: String) -> CampingCallResult {
        let _ = (job_json, timezone);
        camping_unavailable(Instant::now())
    }

    fn uniffi_navi_fn_func_camping_plugin_suggest_along_route(max_suggestions: u32) -> CampingCallResult {
        let started = Instant::now();
        if camping(|c| c.plugin.blocked()).is_some() {
            return camping_unavailable(started);
        }
        match camping(|c| camping_suggestions(c, max_suggestions as usize)) {
            Ok(json) => camping_answer(started, CampingCallKind::Ok, String::new(), Some(json)),
            Err(e) => camping_answer(started, CampingCallKind::Error, e, None),
        }
    }

    // ---- CAT (radio) ----

    fn uniffi_navi_fn_func_cat_plugin_configure(files_dir: String, data_dir: String, timezone: String) -> () {
        cat(|c| {
            c.plugin.files_dir = Some(PathBuf::from(files_dir));
            c.data_dir = Some(PathBuf::from(data_dir));
            c.timezone = timezone;
        })
    }

    fn uniffi_navi_fn_func_cat_plugin_install_guest(name: String, manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        cat(|c| c.plugin.install(&name, &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_cat_plugin_set_enabled(enabled: bool) -> String {
        cat(|c| c.plugin.set_enabled(enabled))
    }

    fn uniffi_navi_fn_func_cat_plugin_is_enabled() -> bool {
        cat(|c| c.plugin.enabled)
    }

    /// Fetches the repeater list from the server the JSON (`{"dir": …, "base": …}`, or a bare
    /// base URL) names, adds the repeaters of the KML files in the drop folder `dir`, and keeps
    /// them under the data directory for set_position to choose from.
    fn uniffi_navi_fn_func_cat_plugin_update_repeaters_from_server(base_url: String) -> String {
        let data_dir = match cat(|c| c.data_dir.clone()) {
            Some(dir) => dir,
            None => return "FAIL: cat plugin is not configured".to_string(),
        };
        let (base, drop_dir) = match Json::parse(&base_url) {
            Ok(config) => (config.text("base").unwrap_or("").to_string(), config.text("dir").unwrap_or("").to_string()),
            Err(_) => (base_url.clone(), String::new()),
        };
        let url = repeater_list_url(&base);
        let fetched = http_get(&url).and_then(|body| {
            Json::parse(&body).map(|list| valid_repeaters(&list)).map_err(|e| format!("{}: not a repeater list: {}", url, e))
        });
        let (from_files, file_count) = drop_folder_repeaters(&drop_dir);
        let (mut list, message) = match fetched {
            Ok(list) => {
                let mut message = format!("OK: {} repeaters from {}", list.len(), url);
                if file_count > 0 {
                    message.push_str(&format!(", {} from {} KML files", from_files.len(), file_count));
                }
                (list, message)
            }
            Err(e) if from_files.is_empty() => return format!("FAIL: {}", e),
            // The server's entries fetched before stay; the files' entries are read afresh.
            Err(e) => {
                let earlier = load_repeaters(&Some(data_dir.clone())).into_iter().filter(|r| !from_kml(r)).collect();
                (earlier, format!("OK: {} repeaters from {} KML files ({})", from_files.len(), file_count, e))
            }
        };
        list.extend(from_files);
        let file = repeater_file(&data_dir);
        let stored = std::fs::create_dir_all(file.parent().unwrap()).and_then(|_| std::fs::write(&file, Json::Array(list.clone()).to_text()));
        if let Err(e) = stored {
            return format!("FAIL: {}: {}", file.display(), e);
        }
        cat(|c| {
            if let Some((lat, lon)) = c.position {
                c.nearby = nearest_repeaters(&list, lat, lon);
            }
        });
        message
    }

    /// Takes the radio's byte pipe as the connection once the radio answers on it; a connection
    /// before it is shut down.
    fn uniffi_navi_fn_func_cat_plugin_connect_benshi(scratch_channel: u8, pipe: u64) -> String {
        let pipe = ForeignBytePipe::new(pipe);
        let old = cat(|c| c.pipe.take());
        if let Some((_, old)) = old {
            let _ = old.shutdown();
        }
        let mut received = 0;
        let answer = radio_exchange(&pipe, CMD_IDENTIFY, &[], &mut received);
        cat(|c| {
            c.bytes_received += received;
            match answer {
                Ok(model) => {
                    c.model = String::from_utf8_lossy(&model).trim().to_string();
                    c.last_error = None;
                    c.tuned = None;
                    c.pipe = Some((scratch_channel, pipe));
                    format!("OK: connected to {} (scratch channel {})", c.model, scratch_channel)
                }
                Err(e) => {
                    let _ = pipe.shutdown();
                    c.last_error = Some(e.clone());
                    format!("FAIL: {}", e)
                }
            }
        })
    }

    fn uniffi_navi_fn_func_cat_plugin_connect_benshi_lab(scratch_channel: u8) -> String {
        format!("FAIL: no lab radio (scratch channel {})", scratch_channel)
    }

    fn uniffi_navi_fn_func_cat_plugin_connect_ffi(model: u32, allow_beta: bool) -> String {
        let _ = allow_beta;
        format!("FAIL: no built-in driver for radio model {}", model)
    }

    fn uniffi_navi_fn_func_cat_plugin_connect_tcp(host: String, port: u16, allow_beta: bool) -> String {
        let _ = allow_beta;
        format!("FAIL: no radio reachable at {}:{}", host, port)
    }

    fn uniffi_navi_fn_func_cat_plugin_disconnect() -> String {
        match cat(|c| { c.tuned = None; c.pipe.take() }) {
            Some((_, pipe)) => match pipe.shutdown() {
                Ok(()) => "OK: disconnected".to_string(),
                Err(e) => format!("OK: disconnected ({})", e),
            },
            None => "OK: not connected".to_string(),
        }
    }

    fn uniffi_navi_fn_func_cat_plugin_set_time_scale(scale: f64) -> String {
        if !(scale.is_finite() && scale > 0.0) {
            return format!("FAIL: bad time scale {}", scale);
        }
        cat(|c| c.time_scale = scale);
        format!("OK: time scale {}", scale)
    }

    /// Keeps the position and picks the nearest repeaters of the stored list.
    fn uniffi_navi_fn_func_cat_plugin_set_position(lat: f64, lon: f64) -> () {
        cat(|c| {
            c.position = Some((lat, lon));
            c.nearby = nearest_repeaters(&load_repeaters(&c.data_dir), lat, lon);
        })
    }

    fn uniffi_navi_fn_func_cat_plugin_status_json() -> String {
        cat(|c| c.status().to_text())
    }

    /// One tick: tunes the radio to the repeater to follow when it changed.
    fn uniffi_navi_fn_func_cat_plugin_tick_guest() -> String {
        cat(|c| c.tick())
    }

    /// `{"network_id": "…"}` sets the network to follow; an empty id stops following.
    fn uniffi_navi_fn_func_cat_plugin_network_follow_json(request_json: String) -> String {
        match Json::parse(&request_json) {
            Ok(request) => {
                let id = request.text("network_id").unwrap_or("").trim().to_string();
                cat(|c| {
                    c.follow_network_id = id.clone();
                    c.tuned = None;
                });
                obj(vec![("ok", true.into()), ("follow_network_id", id.into())]).to_text()
            }
            Err(e) => obj(vec![("ok", false.into()), ("error", e.into())]).to_text(),
        }
    }

    fn uniffi_navi_fn_func_cat_plugin_repeater_list_ui_json(lat: f64, lon: f64, radius_km: f64) -> String {
        let list = cat(|c| load_repeaters(&c.data_dir));
        let near: Vec<Json> = nearest_repeaters(&list, lat, lon)
            .into_iter()
            .filter(|r| r.num("distance_km").map_or(false, |d| d <= radius_km))
            .collect();
        obj(vec![("repeaters", Json::Array(near))]).to_text()
    }

    fn uniffi_navi_fn_func_cat_plugin_repeater_query_json(lat: f64, lon: f64, radius_km: f64, network_id: Option<String>) -> String {
        let list = cat(|c| load_repeaters(&c.data_dir));
        let near: Vec<Json> = nearest_repeaters(&list, lat, lon)
            .into_iter()
            .filter(|r| r.num("distance_km").map_or(false, |d| d <= radius_km))
            .filter(|r| network_id.as_deref().map_or(true, |id| r.text("network_id") == Some(id)))
            .collect();
        obj(vec![("repeaters", Json::Array(near))]).to_text()
    }

    fn uniffi_navi_fn_func_cat_plugin_vfo_set_json(request_json: String) -> String {
        let _ = request_json;
        obj(vec![("ok", false.into()), ("error", NO_RUNTIME.into())]).to_text()
    }

    fn uniffi_navi_fn_func_cat_plugin_benshi_gate_product(vendor_id: u8, product_id: u32) -> String {
        format!("FAIL: unknown radio {:02x}:{:04x}", vendor_id, product_id)
    }

    fn uniffi_navi_fn_func_cat_plugin_benshi_vr_n76_product_ids() -> Vec<u32> {
        Vec::new()
    }

    // ---- cluster (HUD) ----

    fn uniffi_navi_fn_func_cluster_plugin_configure(files_dir: String) -> String {
        cluster(|c| c.plugin.files_dir = Some(PathBuf::from(files_dir)));
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_cluster_plugin_install_guest(manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        cluster(|c| c.plugin.install("instrument-cluster", &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_enabled(enabled: bool) -> String {
        cluster(|c| c.plugin.set_enabled(enabled))
    }

    fn uniffi_navi_fn_func_cluster_plugin_is_enabled() -> bool {
        cluster(|c| c.plugin.enabled)
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_sink_kind(kind: ClusterSinkKindFfi) -> String {
        cluster(|c| {
            c.sink = kind;
            c.tcp = None;
        });
        format!("OK: sink {:?}", kind)
    }

    fn uniffi_navi_fn_func_cluster_plugin_get_sink_kind() -> ClusterSinkKindFfi {
        cluster(|c| c.sink)
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_endpoints(json_udp_host: String, json_udp_port: u32, kuksa_host: String, kuksa_port: u32) -> String {
        if json_udp_port == 0 || json_udp_port > 65_535 || kuksa_port == 0 || kuksa_port > 65_535 {
            return "FAIL: port out of range".to_string();
        }
        cluster(|c| {
            c.endpoints = ClusterEndpointsFfi { json_udp_host, json_udp_port, kuksa_host, kuksa_port };
            c.tcp = None;
        });
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_cluster_plugin_get_endpoints() -> ClusterEndpointsFfi {
        cluster(|c| c.endpoints.clone())
    }

    fn uniffi_navi_fn_func_cluster_plugin_set_guidance_json(guidance_json: String) -> String {
        match Json::parse(&guidance_json) {
            Ok(guidance) => {
                cluster(|c| c.guidance_json = Some(guidance.to_text()));
                "OK".to_string()
            }
            Err(e) => format!("FAIL: guidance is not JSON: {}", e),
        }
    }

    /// Publishes the latest guidance to the sink (one JSON line).
    fn uniffi_navi_fn_func_cluster_plugin_tick() -> ClusterTickResult {
        let started = Instant::now();
        cluster(|c| {
            if let Some(reason) = c.plugin.blocked() {
                let kind = if c.plugin.enabled || c.plugin.files_dir.is_none() { ClusterCallKind::Unavailable } else { ClusterCallKind::Disabled };
                return ClusterTickResult { kind, message: reason, ..ClusterTickResult::default() };
            }
            let guidance = match &c.guidance_json {
                Some(g) => g.clone(),
                None => return ClusterTickResult { kind: ClusterCallKind::Ok, message: "no guidance yet".to_string(), ..ClusterTickResult::default() },
            };
            let sink_error = c.publish(&guidance).err();
            c.last_publish_json = Some(guidance.clone());
            ClusterTickResult {
                kind: ClusterCallKind::Ok,
                message: format!("published to {:?}", c.sink),
                last_publish_json: Some(guidance),
                sink_error,
                elapsed_ms: started.elapsed().as_millis() as u64,
            }
        })
    }

    fn uniffi_navi_fn_func_cluster_plugin_last_publish_json() -> Option<String> {
        cluster(|c| c.last_publish_json.clone())
    }

    fn uniffi_navi_fn_func_cluster_plugin_drain_usb_ndjson() -> Vec<String> {
        cluster(|c| std::mem::take(&mut c.usb_lines))
    }

    // ---- IMU ----

    /// Keeps the app's sensor platform; the tick registers the sensors through it.
    fn uniffi_navi_fn_func_imu_plugin_configure(files_dir: String, platform: u64) -> String {
        let platform = ForeignSensorPlatform::new(platform);
        let old = imu(|i| {
            i.plugin.files_dir = Some(PathBuf::from(files_dir));
            i.present.clear();
            i.registered.clear();
            i.platform.replace(platform)
        });
        drop(old);
        "OK".to_string()
    }

    fn uniffi_navi_fn_func_imu_plugin_install_guest(manifest_json: String, wasm_bytes: Vec<u8>) -> String {
        imu(|i| i.plugin.install("imu", &manifest_json, &wasm_bytes))
    }

    fn uniffi_navi_fn_func_imu_plugin_is_enabled() -> bool {
        imu(|i| i.plugin.enabled)
    }

    fn uniffi_navi_fn_func_imu_plugin_set_enabled(enabled: bool) -> String {
        imu(|i| {
            let answer = i.plugin.set_enabled(enabled);
            if !i.plugin.enabled {
                i.release_sensors();
            }
            answer
        })
    }

    /// Registers the sensors it needs and computes the attitude from their latest samples.
    fn uniffi_navi_fn_func_imu_plugin_tick() -> ImuTickResult {
        let started = Instant::now();
        imu(|i| {
            if let Some(reason) = i.plugin.blocked() {
                let kind = if i.plugin.enabled { ImuCallKind::Unavailable } else { ImuCallKind::Disabled };
                return ImuTickResult { kind, message: reason, ..ImuTickResult::default() };
            }
            if i.platform.is_none() {
                return ImuTickResult { kind: ImuCallKind::Unavailable, message: "no sensor platform".to_string(), ..ImuTickResult::default() };
            }
            match i.readout() {
                Ok(state) => ImuTickResult {
                    kind: ImuCallKind::Ok,
                    message: "OK".to_string(),
                    state_json: Some(state.to_text()),
                    elapsed_ms: started.elapsed().as_millis() as u64,
                },
                Err(e) => ImuTickResult { kind: ImuCallKind::Error, message: e, ..ImuTickResult::default() },
            }
        })
    }

    /// The next tick with a gravity sample takes the device's attitude as level.
    fn uniffi_navi_fn_func_imu_plugin_request_calibrate() -> String {
        imu(|i| match i.plugin.blocked() {
            Some(reason) => format!("FAIL: {}", reason),
            None => {
                i.calibrate_requested = true;
                "OK: calibration requested".to_string()
            }
        })
    }

    /// Forgets the calibration.
    fn uniffi_navi_fn_func_imu_plugin_request_reset() -> String {
        imu(|i| {
            i.calibrate_requested = false;
            match calibration_file(&i.plugin) {
                Some(file) if file.exists() => match std::fs::remove_file(&file) {
                    Ok(()) => "OK: calibration reset".to_string(),
                    Err(e) => format!("FAIL: {}: {}", file.display(), e),
                },
                _ => "OK: not calibrated".to_string(),
            }
        })
    }

    fn uniffi_navi_fn_func_imu_plugin_release_sensors() -> () {
        imu(|i| i.release_sensors())
    }

    fn uniffi_navi_fn_func_imu_plugin_android_sensor_types(kind_code: u32) -> Vec<i32> {
        android_sensor_types(kind_code)
    }

    fn uniffi_navi_fn_func_imu_plugin_sensor_codes() -> Vec<u32> {
        IMU_KINDS.to_vec()
    }

    fn uniffi_navi_fn_func_imu_plugin_registered_sensor_codes() -> Vec<u32> {
        imu(|i| i.registered.clone())
    }

    fn uniffi_navi_fn_func_imu_plugin_calibration_instruction() -> String {
        "Find a level surface, put the unit on it, then tap Calibrate.".to_string()
    }

    fn uniffi_navi_fn_func_imu_plugin_session_disabled_reason() -> String {
        imu(|i| match (&i.platform, i.plugin.blocked()) {
            (_, Some(reason)) => reason,
            (None, None) => "no sensor platform".to_string(),
            (Some(_), None) => String::new(),
        })
    }
}
