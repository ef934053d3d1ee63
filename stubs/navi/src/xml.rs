//! Stand-in for the native library navi: a plain XML reader for the XML texts it reads (GPX
//! files, and OSM XML map data). Elements, attributes and text only; no DTDs or namespaces.

pub enum Event<'a> {
    /// A start tag (or an empty-element tag, then followed by its `End`).
    Start { name: &'a str, attrs: Vec<(&'a str, String)> },
    End { name: &'a str },
    Text(String),
}

pub struct Reader<'a> {
    text: &'a str,
    pos: usize,
    pending_end: Option<&'a str>,
}

impl<'a> Reader<'a> {
    pub fn new(text: &'a str) -> Reader<'a> {
        Reader { text, pos: 0, pending_end: None }
    }

    fn skip_past(&mut self, marker: &str) {
        match self.text[self.pos..].find(marker) {
            Some(i) => self.pos += i + marker.len(),
            None => self.pos = self.text.len(),
        }
    }
}

/// The local part of a tag name (`gpx:trkpt` → `trkpt`).
fn local(name: &str) -> &str {
    name.rsplit(':').next().unwrap_or(name)
}

impl<'a> Iterator for Reader<'a> {
    type Item = Event<'a>;

    fn next(&mut self) -> Option<Event<'a>> {
        if let Some(name) = self.pending_end.take() {
            return Some(Event::End { name });
        }
        loop {
            let rest = &self.text[self.pos..];
            if rest.is_empty() {
                return None;
            }
            if !rest.starts_with('<') {
                let end = rest.find('<').unwrap_or(rest.len());
                self.pos += end;
                let text = unescape(&rest[..end]);
                if text.trim().is_empty() {
                    continue;
                }
                return Some(Event::Text(text));
            }
            if rest.starts_with("<![CDATA[") {
                let body = &rest[9..];
                let end = body.find("]]>").unwrap_or(body.len());
                self.pos += 9 + end + 3.min(body.len() - end);
                return Some(Event::Text(body[..end].to_string()));
            }
            if rest.starts_with("<!--") {
                self.skip_past("-->");
                continue;
            }
            if rest.starts_with("<?") || rest.starts_with("<!") {
                self.skip_past(">");
                continue;
            }
            let close = match tag_end(rest) {
                Some(i) => i,
                None => {
                    self.pos = self.text.len();
                    return None;
                }
            };
            let tag = &rest[1..close];
            self.pos += close + 1;
            if let Some(name) = tag.strip_prefix('/') {
                return Some(Event::End { name: local(name.trim()) });
            }
            let empty = tag.ends_with('/');
            let tag = tag.trim_end_matches('/');
            let name_end = tag.find(|c: char| c.is_whitespace()).unwrap_or(tag.len());
            let name = local(&tag[..name_end]);
            let attrs = attributes(&tag[name_end..]);
            if empty {
                self.pending_end = Some(name);
            }
            return Some(Event::Start { name, attrs });
        }
    }
}

/// The index of the '>' that closes the tag at the start of `s`, skipping quoted values.
fn tag_end(s: &str) -> Option<usize> {
    let mut quote: Option<char> = None;
    for (i, c) in s.char_indices() {
        match (quote, c) {
            (Some(q), c) if c == q => quote = None,
            (Some(_), _) => {}
            (None, '"') | (None, '\'') => quote = Some(c),
            (None, '>') => return Some(i),
            _ => {}
        }
    }
    None
}

fn attributes(mut s: &str) -> Vec<(&str, String)> {
    let mut out = Vec::new();
    loop {
        s = s.trim_start();
        let eq = match s.find('=') {
            Some(i) => i,
            None => return out,
        };
        let key = local(s[..eq].trim());
        let after = s[eq + 1..].trim_start();
        let quote = match after.chars().next() {
            Some(q) if q == '"' || q == '\'' => q,
            _ => return out,
        };
        let body = &after[1..];
        let end = body.find(quote).unwrap_or(body.len());
        out.push((key, unescape(&body[..end])));
        s = &body[(end + 1).min(body.len())..];
    }
}

pub fn attr<'b>(attrs: &'b [(&str, String)], key: &str) -> Option<&'b str> {
    attrs.iter().find(|(k, _)| *k == key).map(|(_, v)| v.as_str())
}

pub fn unescape(s: &str) -> String {
    if !s.contains('&') {
        return s.to_string();
    }
    let mut out = String::with_capacity(s.len());
    let mut rest = s;
    while let Some(i) = rest.find('&') {
        out.push_str(&rest[..i]);
        rest = &rest[i..];
        let end = match rest.find(';') {
            Some(e) if e <= 10 => e,
            _ => {
                out.push('&');
                rest = &rest[1..];
                continue;
            }
        };
        let entity = &rest[1..end];
        let ch = match entity {
            "amp" => Some('&'),
            "lt" => Some('<'),
            "gt" => Some('>'),
            "quot" => Some('"'),
            "apos" => Some('\''),
            e if e.starts_with("#x") => u32::from_str_radix(&e[2..], 16).ok().and_then(char::from_u32),
            e if e.starts_with('#') => e[1..].parse().ok().and_then(char::from_u32),
            _ => None,
        };
        match ch {
            Some(c) => out.push(c),
            None => out.push_str(&rest[..=end]),
        }
        rest = &rest[end + 1..];
    }
    out.push_str(rest);
    out
}

pub fn escape(s: &str) -> String {
    s.replace('&', "&amp;").replace('<', "&lt;").replace('>', "&gt;").replace('"', "&quot;")
}
