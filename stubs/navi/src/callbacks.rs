//! Stand-in for the native library navi: the callback interfaces the app implements in Kotlin
//! (FfiSearchListener, SensorPlatform, BenshiBytePipe).
//!
//! Kotlin hands each vtable over once (`uniffi_navi_fn_init_callback_vtable_*`); it is kept
//! here. A Kotlin object arrives as an odd handle that this library owns: `Foreign*` wraps it,
//! calls its methods through the vtable and frees it on drop. No object of these interfaces is
//! implemented natively, so the clone/free/method exports forward odd handles to Kotlin and
//! refuse any other.

use std::ffi::c_void;
use std::sync::Mutex;

use crate::abi::{RustBuffer, RustCallStatus, export, lock};
use crate::types::{FfiSearchBatch, ImuSensorSample};
use crate::wire::{decode, encode, Wire};

type FreeFn = extern "C" fn(handle: u64);
type CloneFn = extern "C" fn(handle: u64) -> u64;

#[repr(C)]
#[derive(Clone, Copy)]
pub struct SearchListenerVTable {
    free: FreeFn,
    clone: CloneFn,
    on_batch: extern "C" fn(u64, RustBuffer, *mut c_void, *mut RustCallStatus),
}

#[repr(C)]
#[derive(Clone, Copy)]
pub struct SensorPlatformVTable {
    free: FreeFn,
    clone: CloneFn,
    is_sensor_available: extern "C" fn(u64, i32, *mut i8, *mut RustCallStatus),
    register_sensor: extern "C" fn(u64, i32, i32, *mut i8, *mut RustCallStatus),
    unregister_sensor: extern "C" fn(u64, i32, *mut c_void, *mut RustCallStatus),
    latest_sensor_sample: extern "C" fn(u64, i32, *mut RustBuffer, *mut RustCallStatus),
}

#[repr(C)]
#[derive(Clone, Copy)]
pub struct BenshiBytePipeVTable {
    free: FreeFn,
    clone: CloneFn,
    write_bytes: extern "C" fn(u64, RustBuffer, *mut c_void, *mut RustCallStatus),
    read_bytes: extern "C" fn(u64, i32, *mut RustBuffer, *mut RustCallStatus),
    shutdown: extern "C" fn(u64, *mut c_void, *mut RustCallStatus),
}

static SEARCH_LISTENER: Mutex<Option<SearchListenerVTable>> = Mutex::new(None);
static SENSOR_PLATFORM: Mutex<Option<SensorPlatformVTable>> = Mutex::new(None);
static BENSHI_BYTE_PIPE: Mutex<Option<BenshiBytePipeVTable>> = Mutex::new(None);

fn vtable<V: Copy>(slot: &Mutex<Option<V>>, name: &str) -> V {
    lock(&slot).unwrap_or_else(|| panic!("{} vtable was never registered", name))
}

#[no_mangle]
pub extern "C" fn uniffi_navi_fn_init_callback_vtable_ffisearchlistener(vtable: *const SearchListenerVTable) {
    *lock(&SEARCH_LISTENER) = unsafe { vtable.as_ref() }.copied();
}

#[no_mangle]
pub extern "C" fn uniffi_navi_fn_init_callback_vtable_sensorplatform(vtable: *const SensorPlatformVTable) {
    *lock(&SENSOR_PLATFORM) = unsafe { vtable.as_ref() }.copied();
}

#[no_mangle]
pub extern "C" fn uniffi_navi_fn_init_callback_vtable_benshibytepipe(vtable: *const BenshiBytePipeVTable) {
    *lock(&BENSHI_BYTE_PIPE) = unsafe { vtable.as_ref() }.copied();
}

/// Runs one method of a Kotlin object and turns its status into a Result: code 1 carries the
/// interface's error (only BenshiPipeError: variant 1 = Io(reason)), code 2 a raw message.
fn invoke<T>(method: impl FnOnce(*mut RustCallStatus) -> T) -> Result<T, String> {
    let mut status = RustCallStatus::new();
    let value = method(&mut status);
    let error = std::mem::take(&mut status.error_buf).into_vec();
    match status.code {
        0 => Ok(value),
        1 => {
            let mut reader = crate::wire::Reader::new(&error);
            let _variant = i32::read(&mut reader);
            Err(String::read(&mut reader))
        }
        _ if error.is_empty() => Err("callback failed".to_string()),
        _ => Err(String::from_utf8_lossy(&error).into_owned()),
    }
}

fn check_foreign(handle: u64) -> u64 {
    if handle % 2 == 0 {
        panic!("handle {} is not a Kotlin object: no native implementation exists", handle);
    }
    handle
}

/// A Kotlin FfiSearchListener.
pub struct ForeignSearchListener {
    handle: u64,
    vtable: SearchListenerVTable,
}

impl ForeignSearchListener {
    pub fn new(handle: u64) -> ForeignSearchListener {
        ForeignSearchListener { handle: check_foreign(handle), vtable: vtable(&SEARCH_LISTENER, "FfiSearchListener") }
    }

    pub fn on_batch(&self, batch: &FfiSearchBatch) -> Result<(), String> {
        let mut out = 0u8;
        let bytes = RustBuffer::from_vec(encode(batch));
        invoke(|st| (self.vtable.on_batch)(self.handle, bytes, &mut out as *mut u8 as *mut c_void, st))
    }
}

impl Drop for ForeignSearchListener {
    fn drop(&mut self) {
        (self.vtable.free)(self.handle);
    }
}

/// A Kotlin SensorPlatform (the app's sensor backend for the IMU plugin).
pub struct ForeignSensorPlatform {
    handle: u64,
    vtable: SensorPlatformVTable,
}

impl ForeignSensorPlatform {
    pub fn new(handle: u64) -> ForeignSensorPlatform {
        ForeignSensorPlatform { handle: check_foreign(handle), vtable: vtable(&SENSOR_PLATFORM, "SensorPlatform") }
    }

    pub fn is_sensor_available(&self, kind: u32) -> Result<bool, String> {
        let mut out = 0i8;
        invoke(|st| (self.vtable.is_sensor_available)(self.handle, kind as i32, &mut out, st))?;
        Ok(out != 0)
    }

    pub fn register_sensor(&self, kind: u32, period_us: u32) -> Result<bool, String> {
        let mut out = 0i8;
        invoke(|st| (self.vtable.register_sensor)(self.handle, kind as i32, period_us as i32, &mut out, st))?;
        Ok(out != 0)
    }

    pub fn unregister_sensor(&self, kind: u32) -> Result<(), String> {
        let mut out = 0u8;
        invoke(|st| (self.vtable.unregister_sensor)(self.handle, kind as i32, &mut out as *mut u8 as *mut c_void, st))
    }

    pub fn latest_sensor_sample(&self, kind: u32) -> Result<Option<ImuSensorSample>, String> {
        let mut out = RustBuffer::default();
        invoke(|st| (self.vtable.latest_sensor_sample)(self.handle, kind as i32, &mut out, st))?;
        Ok(decode(&out.into_vec()))
    }
}

impl Drop for ForeignSensorPlatform {
    fn drop(&mut self) {
        (self.vtable.free)(self.handle);
    }
}

/// A Kotlin BenshiBytePipe (the radio's Bluetooth byte stream).
pub struct ForeignBytePipe {
    handle: u64,
    vtable: BenshiBytePipeVTable,
}

impl ForeignBytePipe {
    pub fn new(handle: u64) -> ForeignBytePipe {
        ForeignBytePipe { handle: check_foreign(handle), vtable: vtable(&BENSHI_BYTE_PIPE, "BenshiBytePipe") }
    }

    pub fn write_bytes(&self, bytes: &[u8]) -> Result<(), String> {
        let mut out = 0u8;
        let buffer = RustBuffer::from_vec(encode(&bytes.to_vec()));
        invoke(|st| (self.vtable.write_bytes)(self.handle, buffer, &mut out as *mut u8 as *mut c_void, st))
    }

    pub fn read_bytes(&self, timeout_ms: u32) -> Result<Vec<u8>, String> {
        let mut out = RustBuffer::default();
        invoke(|st| (self.vtable.read_bytes)(self.handle, timeout_ms as i32, &mut out, st))?;
        Ok(decode(&out.into_vec()))
    }

    pub fn shutdown(&self) -> Result<(), String> {
        let mut out = 0u8;
        invoke(|st| (self.vtable.shutdown)(self.handle, &mut out as *mut u8 as *mut c_void, st))
    }
}

impl Drop for ForeignBytePipe {
    fn drop(&mut self) {
        (self.vtable.free)(self.handle);
    }
}

export! {
    fn uniffi_navi_fn_clone_ffisearchlistener(handle: u64) -> u64 {
        (vtable(&SEARCH_LISTENER, "FfiSearchListener").clone)(check_foreign(handle))
    }

    fn uniffi_navi_fn_free_ffisearchlistener(handle: u64) -> () {
        drop(ForeignSearchListener::new(handle))
    }

    fn uniffi_navi_fn_method_ffisearchlistener_on_batch(ptr: u64, batch: FfiSearchBatch) -> () {
        ForeignSearchListener::new(ptr).on_batch(&batch).unwrap_or_else(|e| panic!("{}", e))
    }

    fn uniffi_navi_fn_clone_sensorplatform(handle: u64) -> u64 {
        (vtable(&SENSOR_PLATFORM, "SensorPlatform").clone)(check_foreign(handle))
    }

    fn uniffi_navi_fn_free_sensorplatform(handle: u64) -> () {
        drop(ForeignSensorPlatform::new(handle))
    }

    fn uniffi_navi_fn_method_sensorplatform_is_sensor_available(ptr: u64, kind_code: u32) -> bool {
        ForeignSensorPlatform::new(ptr).is_sensor_available(kind_code).unwrap_or_else(|e| panic!("{}", e))
    }

    fn uniffi_navi_fn_method_sensorplatform_register_sensor(ptr: u64, kind_code: u32, sampling_period_us: u32) -> bool {
        ForeignSensorPlatform::new(ptr).register_sensor(kind_code, sampling_period_us).unwrap_or_else(|e| panic!("{}", e))
    }

    fn uniffi_navi_fn_method_sensorplatform_unregister_sensor(ptr: u64, kind_code: u32) -> () {
        ForeignSensorPlatform::new(ptr).unregister_sensor(kind_code).unwrap_or_else(|e| panic!("{}", e))
    }

    fn uniffi_navi_fn_method_sensorplatform_latest_sensor_sample(ptr: u64, kind_code: u32) -> Option<ImuSensorSample> {
        ForeignSensorPlatform::new(ptr).latest_sensor_sample(kind_code).unwrap_or_else(|e| panic!("{}", e))
    }

    fn uniffi_navi_fn_clone_benshibytepipe(handle: u64) -> u64 {
        (vtable(&BENSHI_BYTE_PIPE, "BenshiBytePipe").clone)(check_foreign(handle))
    }

    fn uniffi_navi_fn_free_benshibytepipe(handle: u64) -> () {
        drop(ForeignBytePipe::new(handle))
    }

    fn uniffi_navi_fn_method_benshibytepipe_write_bytes(ptr: u64, bytes: Vec<u8>) -> () {
        ForeignBytePipe::new(ptr).write_bytes(&bytes).unwrap_or_else(|e| panic!("{}", e))
    }

    fn uniffi_navi_fn_method_benshibytepipe_read_bytes(ptr: u64, timeout_ms: u32) -> Vec<u8> {
        ForeignBytePipe::new(ptr).read_bytes(timeout_ms).unwrap_or_else(|e| panic!("{}", e))
    }

    fn uniffi_navi_fn_method_benshibytepipe_shutdown(ptr: u64) -> () {
        ForeignBytePipe::new(ptr).shutdown().unwrap_or_else(|e| panic!("{}", e))
    }
}
