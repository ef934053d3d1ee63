//! Stand-in for the native library navi: a plain HTTP/1.1 GET client on `std::net::TcpStream`
//! for the downloads from the server that `NAVI_SERVER_BASE` names (http only, no TLS, no
//! redirects). A file is fetched into `<file>.part` and renamed into place only when every
//! byte the server announced has arrived, so an incomplete download never looks complete.

use std::io::{BufRead, BufReader, Read, Write};
use std::net::{TcpStream, ToSocketAddrs};
use std::path::{Path, PathBuf};
use std::time::Duration;

/// What a caller's progress callback asks for after each chunk.
#[derive(PartialEq)]
pub enum Go {
    On,
    /// Stop and keep the `.part` file, so the download can resume with a range request.
    Pause,
    /// Stop and remove the `.part` file.
    Cancel,
}

/// How a file download ended without the complete file.
pub enum Stopped {
    Paused,
    Cancelled,
    Failed(String),
}

struct Response {
    status: u16,
    headers: Vec<(String, String)>,
    body: BufReader<TcpStream>,
}

impl Response {
    fn header(&self, name: &str) -> Option<&str> {
        self.headers.iter().find(|(k, _)| k.eq_ignore_ascii_case(name)).map(|(_, v)| v.as_str())
    }

    fn content_length(&self) -> Option<u64> {
        self.header("Content-Length").and_then(|v| v.trim().parse().ok())
    }

    /// Reads the body (plain, by length, or chunked) and hands each piece on; false from
    /// `each` stops early. Returns the bytes read and whether the body ended.
    fn read_body(&mut self, mut each: impl FnMut(&[u8]) -> bool) -> Result<(u64, bool), String> {
        let chunked = self.header("Transfer-Encoding").map_or(false, |v| v.to_ascii_lowercase().contains("chunked"));
        let mut total = 0u64;
        let mut buf = vec![0u8; 64 * 1024];
        loop {
            let mut left = if chunked {
                let mut line = String::new();
                self.body.read_line(&mut line).map_err(|e| e.to_string())?;
                let size = u64::from_str_radix(line.trim().split(';').next().unwrap_or(""), 16).map_err(|_| "bad chunk".to_string())?;
                if size == 0 {
                    return Ok((total, true));
                }
                Some(size)
            } else {
                self.content_length()
            };
            loop {
                let want = left.map_or(buf.len() as u64, |l| l.min(buf.len() as u64)) as usize;
                if want == 0 {
                    break;
                }
                let n = self.body.read(&mut buf[..want]).map_err(|e| e.to_string())?;
                if n == 0 {
                    return Ok((total, left.is_none()));
                }
                total += n as u64;
                left = left.map(|l| l - n as u64);
                if !each(&buf[..n]) {
                    return Ok((total, false));
                }
            }
            if !chunked {
                return Ok((total, true));
            }
            let mut crlf = String::new();
            self.body.read_line(&mut crlf).map_err(|e| e.to_string())?;
        }
    }
}

/// Sends a GET (from byte `from` when it is above 0) and reads the status line and headers.
fn get(url: &str, from: u64) -> Result<Response, String> {
    let rest = url.strip_prefix("http://").ok_or_else(|| format!("unsupported URL {}", url))?;
    let (authority, path) = match rest.find('/') {
        Some(i) => (&rest[..i], &rest[i..]),
        None => (rest, "/"),
    };
    let host_port = if authority.contains(':') { authority.to_string() } else { format!("{}:80", authority) };
    let unreachable = |e: std::io::Error| format!("server not reachable: {} ({})", url, e);
    let addr = host_port.to_socket_addrs().map_err(unreachable)?.next().ok_or_else(|| format!("server not reachable: {}", url))?;
    let mut stream = TcpStream::connect_timeout(&addr, Duration::from_secs(10)).map_err(unreachable)?;
    stream.set_read_timeout(Some(Duration::from_secs(30))).ok();
    let range = if from > 0 { format!("Range: bytes={}-\r\n", from) } else { String::new() };
    let request = format!("GET {} HTTP/1.1\r\nHost: {}\r\n{}Connection: close\r\n\r\n", path, authority, range);
    stream.write_all(request.as_bytes()).map_err(|e| e.to_string())?;
    let mut body = BufReader::new(stream);
    let mut line = String::new();
    body.read_line(&mut line).map_err(|e| e.to_string())?;
    let status = line.split_whitespace().nth(1).and_then(|s| s.parse().ok()).ok_or_else(|| format!("no HTTP answer from {}", url))?;
    let mut headers = Vec::new();
    loop {
        let mut line = String::new();
        if body.read_line(&mut line).map_err(|e| e.to_string())? == 0 || line.trim().is_empty() {
            break;
        }
        if let Some((k, v)) = line.split_once(':') {
            headers.push((k.trim().to_string(), v.trim().to_string()));
        }
    }
    Ok(Response { status, headers, body })
}

/// The whole body of a 200 answer as text; any other status is an error naming it.
pub fn get_text(url: &str) -> Result<String, String> {
    let mut response = get(url, 0)?;
    if response.status != 200 {
        return Err(format!("HTTP {} for {}", response.status, url));
    }
    let mut bytes = Vec::new();
    let (_, ended) = response.read_body(|piece| {
        bytes.extend_from_slice(piece);
        true
    })?;
    if !ended {
        return Err(format!("incomplete answer from {}", url));
    }
    String::from_utf8(bytes).map_err(|_| format!("answer from {} is not text", url))
}

pub fn part_path(dest: &Path) -> PathBuf {
    let mut name = dest.as_os_str().to_os_string();
    name.push(".part");
    PathBuf::from(name)
}

/// Fetches `url` into `dest` through `<dest>.part`, resuming a `.part` left by a pause.
/// `progress(done, total)` is called after each chunk. Returns the file's size.
pub fn download(url: &str, dest: &Path, mut progress: impl FnMut(u64, Option<u64>) -> Go) -> Result<u64, Stopped> {
    let part = part_path(dest);
    let failed = |e: String| Stopped::Failed(e);
    if let Some(dir) = dest.parent() {
        std::fs::create_dir_all(dir).map_err(|e| failed(e.to_string()))?;
    }
    let have = std::fs::metadata(&part).map(|m| m.len()).unwrap_or(0);
    let mut response = get(url, have).map_err(failed)?;
    let resumed = response.status == 206 && have > 0;
    if response.status != 200 && !resumed {
        let _ = std::fs::remove_file(&part);
        return Err(failed(format!("HTTP {} for {}", response.status, url)));
    }
    let start = if resumed { have } else { 0 };
    let total = response.content_length().map(|n| n + start);
    let mut file = std::fs::OpenOptions::new()
        .create(true)
        .write(true)
        .append(resumed)
        .truncate(!resumed)
        .open(&part)
        .map_err(|e| failed(e.to_string()))?;
    let mut done = start;
    let mut stop = Go::On;
    let mut write_error = None;
    let read = response.read_body(|piece| {
        if let Err(e) = file.write_all(piece) {
            write_error = Some(e.to_string());
            return false;
        }
        done += piece.len() as u64;
        stop = progress(done, total);
        stop == Go::On
    });
    drop(file);
    let outcome = match (read, write_error, stop) {
        (_, Some(e), _) => Err(failed(e)),
        (_, None, Go::Pause) => return Err(Stopped::Paused),
        (_, None, Go::Cancel) => Err(Stopped::Cancelled),
        (Err(e), None, Go::On) => Err(failed(format!("download of {} broke off: {}", url, e))),
        (Ok((_, ended)), None, Go::On) if !ended || total.map_or(false, |t| t != done) => {
            Err(failed(format!("incomplete download of {} ({} of {} bytes)", url, done, total.unwrap_or(0))))
        }
        (Ok(_), None, Go::On) => std::fs::rename(&part, dest).map(|_| done).map_err(|e| failed(e.to_string())),
    };
    if outcome.is_err() {
        let _ = std::fs::remove_file(&part);
    }
    outcome
}
