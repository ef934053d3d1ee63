//! Stand-in for the native library navi: the C ABI that the uniffi Kotlin bindings
//! (`uniffi.navi.UniffiLib`, `IntegrityCheckingUniffiLib`) bind through JNA.
//!
//! Buffers are `RustBuffer`s allocated here and freed here (Kotlin frees returned ones through
//! `ffi_navi_rustbuffer_free`); every call reports through a `RustCallStatus` (0 ok, 2 panic
//! with a raw UTF-8 message). `export!` declares the scaffolding functions: it lifts each
//! lowered argument, runs the body with panics caught and lowers the result.

use std::mem::ManuallyDrop;
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::{Mutex, MutexGuard, Once, PoisonError};

/// Uniffi 0.32's contract version; Kotlin compares it with its own constant.
const CONTRACT_VERSION: u32 = 30;

/// `{capacity: u64, len: u64, data: *mut u8}`, passed and returned by value.
#[repr(C)]
pub struct RustBuffer {
    pub capacity: u64,
    pub len: u64,
    pub data: *mut u8,
}

impl Default for RustBuffer {
    fn default() -> Self {
        RustBuffer { capacity: 0, len: 0, data: std::ptr::null_mut() }
    }
}

impl RustBuffer {
    /// Hands the bytes over; the data pointer is never NULL, even for no bytes (Kotlin reads
    /// every returned buffer through `asByteBuffer()!!`).
    pub fn from_vec(bytes: Vec<u8>) -> RustBuffer {
        let mut bytes = bytes;
        if bytes.capacity() == 0 {
            bytes.reserve(1);
        }
        let mut bytes = ManuallyDrop::new(bytes);
        RustBuffer {
            capacity: bytes.capacity() as u64,
            len: bytes.len() as u64,
            data: bytes.as_mut_ptr(),
        }
    }

    /// Takes the bytes back (the buffer came from `from_vec` or `ffi_navi_rustbuffer_alloc`).
    pub fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        let len = self.len.min(self.capacity) as usize;
        unsafe { Vec::from_raw_parts(self.data, len, self.capacity as usize) }
    }
}

/// `{code: i8, error_buf: RustBuffer}`, always the last parameter (`uniffi_out_err`).
#[repr(C)]
pub struct RustCallStatus {
    pub code: i8,
    pub error_buf: RustBuffer,
}

pub const CALL_SUCCESS: i8 = 0;
pub const CALL_UNEXPECTED_ERROR: i8 = 2;

impl RustCallStatus {
    /// A fresh status for a call into Kotlin (native code must zero it first).
    pub fn new() -> RustCallStatus {
        RustCallStatus { code: CALL_SUCCESS, error_buf: RustBuffer::default() }
    }

    /// Reports an unexpected error: Kotlin throws InternalException with this message.
    pub fn fail(&mut self, message: &str) {
        self.code = CALL_UNEXPECTED_ERROR;
        self.error_buf = RustBuffer::from_vec(message.as_bytes().to_vec());
    }
}

/// `{len: i32, data: *const u8}`, only for `ffi_navi_rustbuffer_from_bytes`.
#[repr(C)]
pub struct ForeignBytes {
    pub len: i32,
    pub data: *const u8,
}

/// A value that crosses the boundary as an argument: `Raw` is its lowered C type.
pub trait FfiArg: Sized {
    type Raw;
    fn lift(raw: Self::Raw) -> Self;
}

/// A value that crosses the boundary as a result; `Raw::default()` is returned with a failed
/// status, where Kotlin ignores the value.
pub trait FfiRet {
    type Raw: Default;
    fn lower(self) -> Self::Raw;
}

macro_rules! scalar {
    ($($t:ty => $raw:ty),* $(,)?) => {$(
        impl FfiArg for $t {
            type Raw = $raw;
            fn lift(raw: $raw) -> $t { raw as $t }
        }
        impl FfiRet for $t {
            type Raw = $raw;
            fn lower(self) -> $raw { self as $raw }
        }
    )*};
}

// Kotlin's Byte, Short, Int and Long carry the unsigned types' bits.
scalar!(f64 => f64, f32 => f32, i8 => i8, u8 => i8, i16 => i16, u16 => i16, i32 => i32,
        u32 => i32, i64 => i64, u64 => i64);

impl FfiArg for bool {
    type Raw = i8;
    fn lift(raw: i8) -> bool {
        raw != 0
    }
}

impl FfiRet for bool {
    type Raw = i8;
    fn lower(self) -> i8 {
        self as i8
    }
}

impl FfiRet for () {
    type Raw = ();
    fn lower(self) {}
}

/// A top-level String argument or result is the raw UTF-8 bytes, with no length prefix.
impl FfiArg for String {
    type Raw = RustBuffer;
    fn lift(raw: RustBuffer) -> String {
        String::from_utf8(raw.into_vec()).unwrap_or_else(|e| panic!("string argument is not UTF-8: {}", e))
    }
}

impl FfiRet for String {
    type Raw = RustBuffer;
    fn lower(self) -> RustBuffer {
        RustBuffer::from_vec(self.into_bytes())
    }
}

/// Locks a mutex of the library's state. A call that panicked while holding it (a failed call,
/// reported through its status) leaves no half-made change behind, so poisoning is ignored.
pub fn lock<T>(mutex: &Mutex<T>) -> MutexGuard<'_, T> {
    mutex.lock().unwrap_or_else(PoisonError::into_inner)
}

/// Runs one exported call: a panic becomes status 2 with its message.
pub fn call<R: FfiRet>(status: &mut RustCallStatus, body: impl FnOnce() -> R) -> R::Raw {
    // The message reaches Kotlin through the status; the default hook would also print it.
    static QUIET_PANICS: Once = Once::new();
    QUIET_PANICS.call_once(|| std::panic::set_hook(Box::new(|_| {})));
    match catch_unwind(AssertUnwindSafe(body)) {
        Ok(value) => value.lower(),
        Err(panic) => {
            let message = if let Some(s) = panic.downcast_ref::<&str>() {
                s.to_string()
            } else if let Some(s) = panic.downcast_ref::<String>() {
                s.clone()
            } else {
                "navi stand-in: panic".to_string()
            };
            status.fail(&message);
            R::Raw::default()
        }
    }
}

/// Declares exported scaffolding functions in their Kotlin-facing form: the parameters with
/// their Rust types (lifted from the lowered C types) and the result type (lowered on return);
/// each gets the trailing `uniffi_out_err` status.
macro_rules! export {
    ($(
        $(#[$meta:meta])*
        fn $name:ident($($arg:ident: $ty:ty),* $(,)?) -> $ret:ty $body:block
    )*) => {$(
        $(#[$meta])*
        #[no_mangle]
        #[allow(non_snake_case)]
        pub extern "C" fn $name(
            $($arg: <$ty as $crate::abi::FfiArg>::Raw,)*
            uniffi_out_err: &mut $crate::abi::RustCallStatus,
        ) -> <$ret as $crate::abi::FfiRet>::Raw {
            $crate::abi::call(uniffi_out_err, move || -> $ret {
                $(let $arg = <$ty as $crate::abi::FfiArg>::lift($arg);)*
                let result: $ret = $body;
                result
            })
        }
    )*};
}
pub(crate) use export;

#[no_mangle]
pub extern "C" fn ffi_navi_uniffi_contract_version() -> u32 {
    CONTRACT_VERSION
}

/// `ffi_navi_rustbuffer_alloc(n)` gives `len == n` zeroed bytes (Kotlin writes into them
/// without setting `len`).
#[no_mangle]
pub extern "C" fn ffi_navi_rustbuffer_alloc(size: u64, uniffi_out_err: &mut RustCallStatus) -> RustBuffer {
    call(uniffi_out_err, move || Buffer(vec![0u8; size as usize]))
}

#[no_mangle]
pub extern "C" fn ffi_navi_rustbuffer_from_bytes(bytes: ForeignBytes, uniffi_out_err: &mut RustCallStatus) -> RustBuffer {
    call(uniffi_out_err, move || {
        if bytes.data.is_null() || bytes.len <= 0 {
            return Buffer(Vec::new());
        }
        Buffer(unsafe { std::slice::from_raw_parts(bytes.data, bytes.len as usize) }.to_vec())
    })
}

#[no_mangle]
pub extern "C" fn ffi_navi_rustbuffer_free(buf: RustBuffer, uniffi_out_err: &mut RustCallStatus) {
    call(uniffi_out_err, move || drop(buf.into_vec()))
}

#[no_mangle]
pub extern "C" fn ffi_navi_rustbuffer_reserve(
    buf: RustBuffer,
    additional: u64,
    uniffi_out_err: &mut RustCallStatus,
) -> RustBuffer {
    call(uniffi_out_err, move || {
        let mut bytes = buf.into_vec();
        bytes.reserve(additional as usize);
        Buffer(bytes)
    })
}

/// Bytes returned as they are (the buffer calls above).
struct Buffer(Vec<u8>);

impl FfiRet for Buffer {
    type Raw = RustBuffer;
    fn lower(self) -> RustBuffer {
        RustBuffer::from_vec(self.0)
    }
}

/// The value each `uniffi_navi_checksum_*` returns, the same rule as the Kotlin check:
/// FNV-1a (32 bit) over the symbol's name, folded to 16 bits.
pub const fn checksum(name: &str) -> u32 {
    let bytes = name.as_bytes();
    let mut hash: u32 = 2166136261;
    let mut i = 0;
    while i < bytes.len() {
        hash ^= bytes[i] as u32;
        hash = hash.wrapping_mul(16777619);
        i += 1;
    }
    (hash ^ (hash >> 16)) & 0xFFFF
}

/// Declares checksum functions, each returning the checksum of its own name.
macro_rules! checksums {
    ($($name:ident)*) => {$(
        #[no_mangle]
        pub extern "C" fn $name() -> u32 {
            const VALUE: u32 = $crate::abi::checksum(stringify!($name));
            VALUE
        }
    )*};
}
pub(crate) use checksums;

/// The continuation Kotlin passes to a future's poll: `(data, pollResult)`, 0 = ready.
type FutureContinuation = extern "C" fn(data: u64, poll_result: i8);

const FUTURE_READY: i8 = 0;
const NO_FUTURES: &str = "navi: no async function exists, so no future handle is valid";

/// Declares the poll, cancel, free and complete calls of one future result type. No call of
/// this library returns a future: poll answers "ready" at once, and complete reports failure.
macro_rules! futures {
    ($($poll:ident $cancel:ident $free:ident $complete:ident -> $raw:ty;)*) => {$(
        #[no_mangle]
        pub extern "C" fn $poll(_handle: u64, callback: FutureContinuation, data: u64) {
            callback(data, FUTURE_READY);
        }
        #[no_mangle]
        pub extern "C" fn $cancel(_handle: u64) {}
        #[no_mangle]
        pub extern "C" fn $free(_handle: u64) {}
        #[no_mangle]
        pub extern "C" fn $complete(_handle: u64, uniffi_out_err: &mut RustCallStatus) -> $raw {
            uniffi_out_err.fail(NO_FUTURES);
            <$raw>::default()
        }
    )*};
}

futures! {
    ffi_navi_rust_future_poll_u8 ffi_navi_rust_future_cancel_u8 ffi_navi_rust_future_free_u8 ffi_navi_rust_future_complete_u8 -> u8;
    ffi_navi_rust_future_poll_i8 ffi_navi_rust_future_cancel_i8 ffi_navi_rust_future_free_i8 ffi_navi_rust_future_complete_i8 -> i8;
    ffi_navi_rust_future_poll_u16 ffi_navi_rust_future_cancel_u16 ffi_navi_rust_future_free_u16 ffi_navi_rust_future_complete_u16 -> u16;
    ffi_navi_rust_future_poll_i16 ffi_navi_rust_future_cancel_i16 ffi_navi_rust_future_free_i16 ffi_navi_rust_future_complete_i16 -> i16;
    ffi_navi_rust_future_poll_u32 ffi_navi_rust_future_cancel_u32 ffi_navi_rust_future_free_u32 ffi_navi_rust_future_complete_u32 -> i32;
    ffi_navi_rust_future_poll_i32 ffi_navi_rust_future_cancel_i32 ffi_navi_rust_future_free_i32 ffi_navi_rust_future_complete_i32 -> i32;
    ffi_navi_rust_future_poll_u64 ffi_navi_rust_future_cancel_u64 ffi_navi_rust_future_free_u64 ffi_navi_rust_future_complete_u64 -> i64;
    ffi_navi_rust_future_poll_i64 ffi_navi_rust_future_cancel_i64 ffi_navi_rust_future_free_i64 ffi_navi_rust_future_complete_i64 -> i64;
    ffi_navi_rust_future_poll_f32 ffi_navi_rust_future_cancel_f32 ffi_navi_rust_future_free_f32 ffi_navi_rust_future_complete_f32 -> f32;
    ffi_navi_rust_future_poll_f64 ffi_navi_rust_future_cancel_f64 ffi_navi_rust_future_free_f64 ffi_navi_rust_future_complete_f64 -> f64;
    ffi_navi_rust_future_poll_rust_buffer ffi_navi_rust_future_cancel_rust_buffer ffi_navi_rust_future_free_rust_buffer ffi_navi_rust_future_complete_rust_buffer -> RustBuffer;
    ffi_navi_rust_future_poll_void ffi_navi_rust_future_cancel_void ffi_navi_rust_future_free_void ffi_navi_rust_future_complete_void -> ();
}
