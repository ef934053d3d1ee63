//! Stand-in for the native library navi: plain spherical geometry shared by its calls.

pub const EARTH_RADIUS_M: f64 = 6_371_008.8;

/// Great-circle distance in kilometres.
pub fn haversine_km(lat1: f64, lon1: f64, lat2: f64, lon2: f64) -> f64 {
    haversine_m(lat1, lon1, lat2, lon2) / 1000.0
}

pub fn haversine_m(lat1: f64, lon1: f64, lat2: f64, lon2: f64) -> f64 {
    let (p1, p2) = (lat1.to_radians(), lat2.to_radians());
    let dp = p2 - p1;
    let dl = (lon2 - lon1).to_radians();
    let a = (dp / 2.0).sin().powi(2) + p1.cos() * p2.cos() * (dl / 2.0).sin().powi(2);
    2.0 * EARTH_RADIUS_M * a.sqrt().min(1.0).asin()
}

/// The point `east_m` east and `north_m` north of (lat, lon).
pub fn offset_lat_lon_m(lat: f64, lon: f64, east_m: f64, north_m: f64) -> (f64, f64) {
    let dlat = (north_m / EARTH_RADIUS_M).to_degrees();
    let cos_lat = lat.to_radians().cos().max(1e-9);
    let dlon = (east_m / (EARTH_RADIUS_M * cos_lat)).to_degrees();
    (lat + dlat, lon + dlon)
}

/// Initial bearing from the first point to the second, degrees clockwise from north, 0..360.
pub fn bearing_deg(lat1: f64, lon1: f64, lat2: f64, lon2: f64) -> f64 {
    let (p1, p2) = (lat1.to_radians(), lat2.to_radians());
    let dl = (lon2 - lon1).to_radians();
    let y = dl.sin() * p2.cos();
    let x = p1.cos() * p2.sin() - p1.sin() * p2.cos() * dl.cos();
    (y.atan2(x).to_degrees() + 360.0) % 360.0
}

/// Smallest angle between two headings, 0..180.
pub fn heading_diff_deg(a: f64, b: f64) -> f64 {
    let d = (a - b).rem_euclid(360.0);
    d.min(360.0 - d)
}

/// Distance from a point to a segment (local flat projection), with the closest point and its
/// fraction along the segment.
pub fn point_segment_m(lat: f64, lon: f64, a: (f64, f64), b: (f64, f64)) -> (f64, (f64, f64), f64) {
    let k = lat.to_radians().cos();
    let (ax, ay) = ((a.1 - lon) * k, a.0 - lat);
    let (bx, by) = ((b.1 - lon) * k, b.0 - lat);
    let (dx, dy) = (bx - ax, by - ay);
    let len2 = dx * dx + dy * dy;
    let t = if len2 > 0.0 { (-(ax * dx + ay * dy) / len2).clamp(0.0, 1.0) } else { 0.0 };
    let closest = (a.0 + (b.0 - a.0) * t, a.1 + (b.1 - a.1) * t);
    (haversine_m(lat, lon, closest.0, closest.1), closest, t)
}

/// Points every `step_m` metres along a line (first and last point included), each with its
/// distance from the start.
pub fn resample(line: &[(f64, f64)], step_m: f64) -> Vec<((f64, f64), f64)> {
    let mut out = Vec::new();
    if line.is_empty() {
        return out;
    }
    out.push((line[0], 0.0));
    let step = step_m.max(0.1);
    let mut done = 0.0;
    let mut next = step;
    for pair in line.windows(2) {
        let (a, b) = (pair[0], pair[1]);
        let len = haversine_m(a.0, a.1, b.0, b.1);
        while next < done + len {
            let t = (next - done) / len;
            out.push(((a.0 + (b.0 - a.0) * t, a.1 + (b.1 - a.1) * t), next));
            next += step;
        }
        done += len;
    }
    let last = line[line.len() - 1];
    if line.len() > 1 && out.last().map_or(true, |(_, d)| done - d > 1e-6) {
        out.push((last, done));
    }
    out
}

/// Length of a line in metres.
pub fn line_length_m(line: &[(f64, f64)]) -> f64 {
    line.windows(2).map(|p| haversine_m(p[0].0, p[0].1, p[1].0, p[1].1)).sum()
}
