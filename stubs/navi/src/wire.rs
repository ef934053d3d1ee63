//! Stand-in for the native library navi: the uniffi wire format inside RustBuffers.
//!
//! Big-endian scalars; bool as one byte 0/1; String and bytes as an i32 length and the bytes;
//! Option as a 0/1 tag and the value; Vec as an i32 count and the items; a record field by
//! field in declared order; a field-less enum as its 1-based i32 variant index.


/// Reads a value from the front of a byte slice.
pub struct Reader<'a> {
    bytes: &'a [u8],
}

impl<'a> Reader<'a> {
    pub fn new(bytes: &'a [u8]) -> Reader<'a> {
        Reader { bytes }
    }

    pub fn take(&mut self, n: usize) -> &'a [u8] {
        if self.bytes.len() < n {
            panic!("buffer underflow: {} bytes wanted, {} left", n, self.bytes.len());
        }
        let (head, tail) = self.bytes.split_at(n);
        self.bytes = tail;
        head
    }

    fn array<const N: usize>(&mut self) -> [u8; N] {
        let mut out = [0u8; N];
        out.copy_from_slice(self.take(N));
        out
    }

    fn length(&mut self) -> usize {
        let n = i32::read(self);
        if n < 0 {
            panic!("negative length {}", n);
        }
        n as usize
    }
}

/// A type with a wire form.
pub trait Wire: Sized {
    fn write(&self, out: &mut Vec<u8>);
    fn read(reader: &mut Reader) -> Self;
}

/// The whole buffer as one value; bytes left over mean the two sides disagree on the type.
pub fn decode<T: Wire>(bytes: &[u8]) -> T {
    let mut reader = Reader::new(bytes);
    let value = T::read(&mut reader);
    if !reader.bytes.is_empty() {
        panic!("{} bytes left after the value", reader.bytes.len());
    }
    value
}

pub fn encode<T: Wire>(value: &T) -> Vec<u8> {
    let mut out = Vec::new();
    value.write(&mut out);
    out
}

macro_rules! number {
    ($($t:ty),*) => {$(
        impl Wire for $t {
            fn write(&self, out: &mut Vec<u8>) {
                out.extend_from_slice(&self.to_be_bytes());
            }
            fn read(reader: &mut Reader) -> $t {
                <$t>::from_be_bytes(reader.array())
            }
        }
    )*};
}

number!(i8, u8, i16, u16, i32, u32, i64, u64, f32, f64);

impl Wire for bool {
    fn write(&self, out: &mut Vec<u8>) {
        out.push(*self as u8);
    }
    fn read(reader: &mut Reader) -> bool {
        u8::read(reader) != 0
    }
}

impl Wire for String {
    fn write(&self, out: &mut Vec<u8>) {
        (self.len() as i32).write(out);
        out.extend_from_slice(self.as_bytes());
    }
    fn read(reader: &mut Reader) -> String {
        let n = reader.length();
        String::from_utf8(reader.take(n).to_vec()).unwrap_or_else(|e| panic!("string is not UTF-8: {}", e))
    }
}

impl<T: Wire> Wire for Option<T> {
    fn write(&self, out: &mut Vec<u8>) {
        match self {
            None => out.push(0),
            Some(value) => {
                out.push(1);
                value.write(out);
            }
        }
    }
    fn read(reader: &mut Reader) -> Option<T> {
        match u8::read(reader) {
            0 => None,
            1 => Some(T::read(reader)),
            tag => panic!("bad option tag {}", tag),
        }
    }
}

/// A sequence; `Vec<u8>` is also ByteArray's form (an i32 length and the bytes).
impl<T: Wire> Wire for Vec<T> {
    fn write(&self, out: &mut Vec<u8>) {
        (self.len() as i32).write(out);
        for item in self {
            item.write(out);
        }
    }
    fn read(reader: &mut Reader) -> Vec<T> {
        let n = reader.length();
        (0..n).map(|_| T::read(reader)).collect()
    }
}

/// Makes a wire type cross the boundary inside a RustBuffer.
macro_rules! through_buffer {
    ($([$($generic:ident)?] $t:ty;)*) => {$(
        impl<$($generic: $crate::wire::Wire)?> $crate::abi::FfiArg for $t {
            type Raw = $crate::abi::RustBuffer;
            fn lift(raw: $crate::abi::RustBuffer) -> Self {
                $crate::wire::decode(&raw.into_vec())
            }
        }
        impl<$($generic: $crate::wire::Wire)?> $crate::abi::FfiRet for $t {
            type Raw = $crate::abi::RustBuffer;
            fn lower(self) -> $crate::abi::RustBuffer {
                $crate::abi::RustBuffer::from_vec($crate::wire::encode(&self))
            }
        }
    )*};
}
pub(crate) use through_buffer;

through_buffer! {
    [T] Option<T>;
    [T] Vec<T>;
}

/// Declares a record: a struct whose wire form is its fields in order.
macro_rules! record {
    ($(
        $(#[$meta:meta])*
        pub struct $name:ident { $(pub $field:ident: $ty:ty,)* }
    )*) => {$(
        $(#[$meta])*
        #[derive(Clone, Debug, Default, PartialEq)]
        pub struct $name { $(pub $field: $ty,)* }

        impl $crate::wire::Wire for $name {
            fn write(&self, out: &mut Vec<u8>) {
                $($crate::wire::Wire::write(&self.$field, out);)*
            }
            #[allow(unused_variables)]
            fn read(reader: &mut $crate::wire::Reader) -> $name {
                $name { $($field: <$ty as $crate::wire::Wire>::read(reader),)* }
            }
        }
        $crate::wire::through_buffer! { [] $name; }
    )*};
}
pub(crate) use record;

/// Declares a field-less enum; the first variant is the default.
macro_rules! wire_enum {
    ($(
        $(#[$meta:meta])*
        pub enum $name:ident { $first:ident $(, $variant:ident)* $(,)? }
    )*) => {$(
        $(#[$meta])*
        #[derive(Clone, Copy, Debug, PartialEq, Eq)]
        pub enum $name { $first $(, $variant)* }

        impl Default for $name {
            fn default() -> $name {
                $name::$first
            }
        }

        impl $crate::wire::Wire for $name {
            fn write(&self, out: &mut Vec<u8>) {
                let index = *self as i32 + 1;
                $crate::wire::Wire::write(&index, out);
            }
            fn read(reader: &mut $crate::wire::Reader) -> $name {
                let index = <i32 as $crate::wire::Wire>::read(reader);
                let all = [$name::$first $(, $name::$variant)*];
                match all.get((index - 1) as usize) {
                    Some(value) if index >= 1 => *value,
                    _ => panic!("bad {} variant {}", stringify!($name), index),
                }
            }
        }
        $crate::wire::through_buffer! { [] $name; }
    )*};
}
pub(crate) use wire_enum;
