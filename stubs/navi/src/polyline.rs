//! Stand-in for the native library navi: the route polyline text the app reads,
//! `"lon,lat;lon,lat;..."`.

/// Points as (lat, lon).
pub fn encode(points: &[(f64, f64)]) -> String {
    points.iter().map(|(lat, lon)| format!("{:.6},{:.6}", lon, lat)).collect::<Vec<_>>().join(";")
}

/// Points as (lat, lon); malformed pairs are skipped.
pub fn decode(text: &str) -> Vec<(f64, f64)> {
    text.split(';')
        .filter_map(|pair| {
            let mut parts = pair.split(',');
            let lon: f64 = parts.next()?.trim().parse().ok()?;
            let lat: f64 = parts.next()?.trim().parse().ok()?;
            Some((lat, lon))
        })
        .collect()
}
